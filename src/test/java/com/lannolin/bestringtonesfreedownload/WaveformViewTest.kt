/*
 * Checks that WaveformView's conversions between seconds, milliseconds, frames and pixels agree on
 * SoundFileTest's tone at one and two pixels per frame, and that the start and end given to
 * setParameters scale with the zoom.
 */
package com.lannolin.bestringtonesfreedownload

import androidx.test.core.app.ApplicationProvider
import com.lannolin.bestringtonesfreedownload.soundfile.SoundFile
import com.lannolin.bestringtonesfreedownload.soundfile.SoundFileTest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WaveformViewTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun conversionsAgreeAtTwoZoomLevels() {
        val view = WaveformView(ApplicationProvider.getApplicationContext(), null)
        view.setSoundFile(SoundFile.create(SoundFileTest.toneWav(tmp.root).path) { true })
        view.setParameters(10, 20, 0)
        // 8000 Hz / 1024 samples per frame = 7.8125 frames a second, 1 pixel per frame at first.
        assertEquals(8, view.secondsToFrames(1.0))
        for (pixelsPerFrame in listOf(1, 2)) {
            val perSecond = 7.8125 * pixelsPerFrame
            assertEquals(8 * pixelsPerFrame, view.maxPos())
            assertEquals(view.secondsToPixels(0.8), view.millisecsToPixels(800))
            // At 1 px per frame, 0.8 × 7.8125 = 6.25, which the +0.5 rounds to 6; at 2 px per
            // frame it is 12.5 + 0.5 = 13.
            assertEquals((0.8 * perSecond + 0.5).toInt(), view.secondsToPixels(0.8))
            assertEquals(5 / perSecond, view.pixelsToSeconds(5), 1e-9)
            // Five pixels give 5000 / 7.8125 = 640 ms at one pixel per frame, and 320 ms at two.
            assertEquals((5000 / perSecond + 0.5).toInt(), view.pixelsToMillisecs(5))
            assertEquals(10 * pixelsPerFrame, view.getStart())
            assertEquals(20 * pixelsPerFrame, view.getEnd())
            // The second pass of the loop expects this step to double the pixels per frame.
            view.zoomInStep()
        }
        // Frames do not depend on the zoom.
        assertEquals(8, view.secondsToFrames(1.0))
    }
}
