package com.lannolin.bestringtonesfreedownload

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.lannolin.bestringtonesfreedownload.data.RingtonesDB
import com.lannolin.bestringtonesfreedownload.soundfile.SoundFile
import com.lannolin.bestringtonesfreedownload.soundfile.SoundFileTest
import host.DeviceContentResolver
import host.HttpDownloadManager
import host.MediaStoreAudioProvider
import host.RealTimeAudioTrack
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread
import kotlin.math.abs

/** Trimming a ringtone in the editor, opened from the options screen (a local copy or a download) and from an uploaded file. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContentResolver::class, HttpDownloadManager::class, RealTimeAudioTrack::class])
class EditRingtoneTest {
    val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = ApplicationProvider.getApplicationContext<Context>()
    private val source by lazy { toneMp3(app.filesDir) }
    private val server = TestMedia.serve("/tone.mp3") { source.readBytes() }

    /** Before the activity starts, the catalogue's "Atari Remix" gets a local copy (as after a download) and the name "Atari_Remix", and "Power Chords" is served here. */
    private val localCopy = object : ExternalResource() {
        override fun before() {
            val dao = RingtonesDB.getDatabase(app)!!.getRingtoneDao()
            val rows = dao.getAll().apply { observeForever { } }
            idleUntil { rows.value?.any { it.fileName == "Atari Remix" } == true }
            val row = rows.value!!.first { it.fileName == "Atari Remix" }
            val served = rows.value!!.first { it.fileName == "Power Chords" }.copy(locationOriginal = "http://127.0.0.1:${server.address.port}/tone.mp3")
            thread { dao.updateAll(arrayOf(row.copy(fileName = "Atari_Remix", locationFileSystem = Uri.fromFile(source).toString()), served)) }.join()
        }
    }
    @get:Rule val chain: RuleChain = RuleChain.outerRule(localCopy).around(rule)

    @After fun forgetDatabase() {
        server.stop(0)
        RingtonesDB.getDatabase(rule.activity)?.close()
        TestMedia.forgetDatabase()
    }

    /** Lets the editor's threads and its 100 ms main-looper ticks run until [done]. */
    private fun idleUntil(done: () -> Boolean) = TestMedia.advanceUntil(100, done)

    private val timeText = SemanticsMatcher("time") { n ->
        n.config.getOrNull(SemanticsProperties.Text)?.any { Regex("\\d\\d:\\d\\d:\\d\\d").matches(it.text) } == true
    }

    /** start, duration and end, as the editor shows them. */
    private fun times() = rule.onAllNodes(timeText).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    private val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    /** The end time's "-" (the steppers are start -, start +, end -, end +): moves the end marker one step (a 1024-sample frame) left. */
    private fun endMinus() = rule.onAllNodes(button and hasContentDescription(""))[2].performClick()

    /** The round button of the screen (list: add a ringtone; editor: save), not the top bar's. */
    private val fab = button and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and !hasAnySibling(hasContentDescription("Menu"))

    /** The clickable images: the play button, then the zoom bar's "-" and "+". */
    private fun icons() = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image) and hasClickAction())

    private fun waveform() = rule.activity.findViewById<WaveformView>(R.id.waveform)

    /** Draws the waveform, as a display's frame does (Robolectric's window runs no draw pass); the pixel of its playback line, -1 while not playing. */
    private fun playhead() = waveform().let { view ->
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        WaveformView::class.java.getDeclaredField("playbackPos").apply { isAccessible = true }.getInt(view)
    }

    private fun toneMp3(dir: File) = File(dir, "tone.mp3").also {
        SoundFile.create(SoundFileTest.toneWav(dir).path) { true }!!.writeFile(it, 0, 8)
    }

    @Test fun editTrimsWithFadeInAndReturnsToOptions() {
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Atari_Remix").fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Atari_Remix") and hasClickAction()).performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.edit_ringtone)).performClick()

        idleUntil { times().size == 3 && times()[2] != "00:00:00" }
        val (start, duration, end) = times()
        assertEquals("00:00:00", start)
        assertEquals(duration, end)
        // the zoom bar's icons show; "+" doubles the waveform's width and "-" brings it back
        icons().fetchSemanticsNodes().takeLast(2).forEach { assertTrue(it.size.width > 0 && it.size.height > 0) }
        val width = waveform().maxPos()
        icons()[2].performClick()
        assertEquals(width * 2, waveform().maxPos())
        icons()[1].performClick()
        assertEquals(width, waveform().maxPos())
        // the playhead moves while playing and playback stops at the end marker
        icons()[0].performClick()
        idleUntil { playhead() > 0 }
        idleUntil { playhead() == -1 }
        repeat(3) { endMinus() }
        idleUntil { times()[1] != duration }
        assertEquals(times()[1], times()[2])
        assertNotEquals(end, times()[2])
        rule.onAllNodes(isToggleable())[0].performClick() // fade in
        rule.onNode(fab).performClick() // save

        val options = rule.activity.getString(R.string.set_as_ringtone)
        idleUntil { rule.onAllNodesWithText(options).fetchSemanticsNodes().isNotEmpty() }
        val edited = rule.activity.viewModel.selectedRingtone.value!!
        assertTrue(edited.fileName, edited.fileName.startsWith("Atari_Remix_edited_"))
        assertTrue(rule.activity.viewModel.isRingtonesLoaded)
        val saved = File(Uri.parse(edited.locationFileSystem).path!!)
        assertEquals(File(rule.activity.filesDir, "temp.mp3"), saved)
        val trimmed = SoundFile.create(saved.path) { true }!!
        assertTrue(trimmed.getNumSamples() < SoundFile.create(source.path) { true }!!.getNumSamples())
        // the tone comes in quietly and swells over the half-second fade
        val samples = trimmed.getSamples()
        val onset = samples.indexOfFirst { abs(it.toInt()) > 100 }
        fun peak(from: Int) = (from until from + 400).maxOf { abs(samples[it].toInt()) }
        assertTrue(onset > 0 && peak(onset) * 2 < peak(onset + 3200))
        // editing it again renews the suffix and keeps the name; Back from the new options returns to the list
        val firstName = edited.fileName
        rule.onNodeWithText(rule.activity.getString(R.string.edit_ringtone)).performClick()
        idleUntil { rule.onAllNodesWithText(options).fetchSemanticsNodes().isEmpty() && times().size == 3 && times()[2] != "00:00:00" }
        rule.onNode(fab).performClick()
        idleUntil { rule.onAllNodesWithText(options).fetchSemanticsNodes().isNotEmpty() }
        val name = rule.activity.viewModel.selectedRingtone.value!!.fileName
        assertTrue(name, name.startsWith("Atari_Remix_edited_") && name != firstName)
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }
        idleUntil { rule.onAllNodesWithText("Power Chords").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun editDownloadsTheCatalogueToneFirst() {
        Robolectric.setupContentProvider(MediaStoreAudioProvider::class.java, MediaStore.AUTHORITY)
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Power Chords").fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Power Chords") and hasClickAction()).performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.edit_ringtone)).performClick()

        idleUntil { times().size == 3 && times()[2] != "00:00:00" }
        val (minutes, seconds, hundredths) = times()[1].split(":").map { it.toInt() }
        val tone = SoundFile.create(source.path) { true }!!
        assertEquals(tone.getNumSamples().toDouble() / tone.getSampleRate(), minutes * 60 + seconds + hundredths / 100.0, 0.05)
    }

    @Test fun uploadOpensThePickedFileInTheEditor() {
        Robolectric.setupContentProvider(MediaStoreAudioProvider::class.java, MediaStore.AUTHORITY)
        val picked = app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, "My Song.mp3") })!!
        app.contentResolver.openOutputStream(picked)!!.use { it.write(source.readBytes()) }
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Atari_Remix").fetchSemanticsNodes().isNotEmpty() }

        rule.onNode(fab).performClick()
        val activity = shadowOf(rule.activity)
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_AUDIO), activity.lastRequestedPermission.requestedPermissions)
        rule.runOnIdle { rule.activity.onRequestPermissionsResult(3, arrayOf(Manifest.permission.READ_MEDIA_AUDIO), intArrayOf(0)) }
        val picker = activity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "audio/mpeg", picker.action to picker.type)
        rule.runOnIdle { activity.receiveResult(picker, Activity.RESULT_OK, Intent().setData(picked)) }

        idleUntil { times().size == 3 && times()[2] != "00:00:00" }
        assertEquals(2, rule.onAllNodesWithText("My Song").fetchSemanticsNodes().size) // top bar and editor
        assertArrayEquals(source.readBytes(), File(app.filesDir, "user_uploaded_file.mp3").readBytes())
        // Back leaves the editor for the list, and its 100 ms time ticks stop
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }
        idleUntil { rule.onAllNodesWithText("Atari_Remix").fetchSemanticsNodes().isNotEmpty() }
        idleUntil { true }
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }
}
