/*
 * Robolectric tests for previewing a ringtone from the main list. Before launch, two catalogue
 * rows get media-store copies. Each test clicks a card's play button and then reads two things:
 * the playback marks of the list's RingtonePlayerViewModel, and a running count of bytes written
 * to any shadowed AudioTrack. A rising count means sound is being produced, and a steady count
 * means it has stopped. After each test the listener is removed, the scenario is closed, and the
 * database is closed and forgotten, so the next test opens a fresh one.
 */
package app.ringtone.download

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.permission.PlaybackState
import com.lannolin.bestringtonesfreedownload.BaseApplication
import com.lannolin.bestringtonesfreedownload.MainActivity
import com.lannolin.bestringtonesfreedownload.R
import com.lannolin.bestringtonesfreedownload.TestMedia
import com.lannolin.bestringtonesfreedownload.data.RingtonesDB
import host.RealTimeAudioTrack
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioTrack
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Preview from the list: MainActivity's RingtoneList -> RingtonePlayerViewModel.play -> ExoPlayer on a local copy. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class RingtonePlayTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<BaseApplication>()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * The listener may be called from the thread that writes audio while the test reads the count
     * on its own thread, so an atomic counter is used.
     */
    private val audioBytes = AtomicInteger()
    private val audioListener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> audioBytes.addAndGet(data.size) }

    /** Two catalogue rows get a local copy in the media store (locationFileSystemRingtone), then the app starts. */
    @Before fun launchWithLocalCopies() {
        // The copies are stored before the activity launches, so the list's first load already
        // sees both rows with their local uri.
        for (name in listOf("Power Chords", "Atari Remix")) TestMedia.storeCopy(app, name) { row, uri -> row.copy(locationFileSystemRingtone = uri) }
        ShadowAudioTrack.addAudioDataListener(audioListener)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The list fills asynchronously from the database, and clicking before the first card
        // exists would find no node.
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("Power Chords")).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * The listener is registered statically on ShadowAudioTrack, so it must be removed here or it
     * would keep counting in later tests.
     */
    @After fun close() {
        ShadowAudioTrack.removeAudioDataListener(audioListener)
        scenario.close()
        RingtonesDB.getDatabase(app)?.close()
        TestMedia.forgetDatabase()
    }

    /** The play/stop button of a card: its clickable child other than the details button. */
    private fun playButton(name: String) = rule.onNode(
        hasClickAction() and hasParent(hasText(name) and hasClickAction()) and
            !hasContentDescription(app.getString(R.string.view_details))
    )

    /** The rows the list's view model marks (all others are STOPPED). */
    private fun marked(): Map<String, PlaybackState> {
        var vm: RingtonePlayerViewModel? = null
        // The view model is scoped to the current back stack entry, so asking the provider with
        // that entry returns the instance the list uses. It is fetched inside onActivity so that
        // it runs on the main thread. The !! calls assume the list destination is the current one.
        scenario.onActivity { vm = ViewModelProvider(it.viewModel.appNavController!!.currentBackStackEntry!!)[RingtonePlayerViewModel::class.java] }
        // Only non-stopped rows are kept. For example, a single playing row gives {"Power Chords"
        // to PLAYING}, and no playing rows give an empty map.
        return vm!!.ringtones.value!!.filter { it.status != PlaybackState.STOPPED }.associate { it.fileName to it.status }
    }

    /** Lets the player's thread work and the clock run until [marks] are shown. */
    private fun awaitMarks(marks: Map<String, PlaybackState>) {
        // There are at most 500 rounds, each moving the main looper's clock by 10 ms and sleeping
        // 5 ms of real time, for about 5 s of looper time. The idle runs main-thread callbacks,
        // and the sleep lets the player's own thread progress. On a match, waitForIdle lets
        // Compose settle.
        repeat(500) {
            if (marked() == marks) return rule.waitForIdle()
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        // Reached only after 500 misses, so the failure message shows the last marks seen.
        assertEquals(marks, marked())
    }

    @Test fun playMarksRowPlayingAndPressingAgainStops() {
        playButton("Power Chords").performClick()
        awaitMarks(mapOf("Power Chords" to PlaybackState.PLAYING))
        // A positive count proves that audio reached AudioTrack, not only that the row was marked.
        assertTrue(audioBytes.get() > 0)

        playButton("Power Chords").performClick()
        // Stopping is checked without waiting: the marks are expected to be empty right after the
        // second click.
        assertEquals(emptyMap<String, PlaybackState>(), marked())

        // Home and back: the stopped preview stays stopped.
        scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        // This snapshot is taken after the activity has gone to CREATED and come back to RESUMED.
        // The 100 rounds that follow, about 1 s of looper time, must add no bytes.
        val written = audioBytes.get()
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS); Thread.sleep(5) }
        assertEquals(written, audioBytes.get())
    }

    @Test fun secondRowTakesOverFromThePlayingOne() {
        playButton("Power Chords").performClick()
        awaitMarks(mapOf("Power Chords" to PlaybackState.PLAYING))

        playButton("Atari Remix").performClick()
        // Right after the second click, only the new row may be marked, so the old one has lost
        // its mark at once. Its state may not be PLAYING yet, so only the keys are compared here
        // and PLAYING is awaited next.
        assertEquals(setOf("Atari Remix"), marked().keys)
        awaitMarks(mapOf("Atari Remix" to PlaybackState.PLAYING))
    }
}
