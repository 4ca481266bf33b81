/*
 * Exercises the ringtone widget on Robolectric's AppWidgetManager shadow. createWidget inflates
 * layout_widget for a new id, configure launches ConfigureWidgetActivity for result with that id,
 * and a pick stores the chosen copy's uri in the default preferences. Taps reach
 * MediaPlayerReceiver in one of two ways: by clicking the widget's current view (tap), or by
 * rebuilding its click PendingIntent and handing the intent to a fresh receiver (tapOnDevice);
 * both then drain the main looper. Playback is read through TestMedia, and the widget's state
 * through the play button's drawable id, which changes as the receiver updates the widget. Every
 * test ends with TestMedia.cleanUp.
 */
package com.lannolin.bestringtonesfreedownload

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lannolin.bestringtonesfreedownload.widgets.ConfigureWidgetActivity
import com.lannolin.bestringtonesfreedownload.widgets.RingtoneWidgetProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import host.DeviceContentResolver
import host.PartialAppWidgetManager
import host.RealTimeAudioTrack
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The home-screen widget: the host's configure screen picks a ringtone with a local copy, taps toggle it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContentResolver::class, RealTimeAudioTrack::class, PartialAppWidgetManager::class])
class WidgetTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Context>()
    // as on a device, a full update replaces a widget's views with the bare layout
    private val widgets = shadowOf(AppWidgetManager.getInstance(app)).apply { alwaysRecreateViewsDuringUpdate = true }

    @After fun cleanUp() = TestMedia.cleanUp(app)

    private fun configure(id: Int) = ActivityScenario.launchActivityForResult<ConfigureWidgetActivity>(
        Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, ConfigureWidgetActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
    )

    /**
     * getViewFor is read anew on each call, because a full update replaces the views.
     */
    private fun icon(id: Int) = shadowOf(widgets.getViewFor(id).findViewById<ImageView>(R.id.btn_play_pause)!!.drawable).createdFromResId

    private fun tap(id: Int) { widgets.getViewFor(id).performClick(); ShadowLooper.idleMainLooper() }

    /** A tap as a device delivers it: the widget's click intent goes to a new receiver instance (Robolectric keeps one). */
    private fun tapOnDevice(id: Int) {
        // FLAG_NO_CREATE only looks up a broadcast already registered with the widget id as
        // request code and the actionPlay action; savedIntent is what that broadcast would
        // deliver.
        val click = PendingIntent.getBroadcast(app, id, Intent(app, MediaPlayerReceiver::class.java).setAction("actionPlay"),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
        MediaPlayerReceiver().onReceive(app, shadowOf(click).savedIntent)
        ShadowLooper.idleMainLooper()
    }

    /** A new widget, configured with the named ringtone. */
    private fun widgetFor(name: String) = widgets.createWidget(RingtoneWidgetProvider::class.java, R.layout.layout_widget).also { id ->
        configure(id).use {
            // The list appears only once its rows have been loaded, so the test waits up to 20 s
            // for a clickable row.
            rule.waitUntil(20_000) { rule.onAllNodes(hasText(name) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            // The pick finishes the activity, and use closes the scenario after it.
            rule.onNode(hasText(name) and hasClickAction()).performClick()
        }
    }

    @Test fun configureListsLocalCopiesPickSetsClickTapsToggleEndShowsPlay() {
        val copy = TestMedia.storeCopy(app, "Power Chords") { r, uri -> r.copy(locationFileSystem = uri) }
        val id = widgets.createWidget(RingtoneWidgetProvider::class.java, R.layout.layout_widget)
        val scenario = configure(id)
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Power Chords").fetchSemanticsNodes().isNotEmpty() }
        // only the ringtone with a local file is listed
        assertEquals(0, rule.onAllNodesWithText("Atari Remix").fetchSemanticsNodes().size)
        rule.onNode(hasText("Power Chords") and hasClickAction()).performClick()
        // scenario.result waits until the activity has finished with its result.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        assertEquals(id, scenario.result.resultData.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        assertEquals(copy, PreferenceManager.getDefaultSharedPreferences(app).getString("prefWidgetRingtone", null))

        tap(id)
        TestMedia.waitPlaying(true)
        assertEquals(copy, TestMedia.playingUri())
        assertEquals(R.drawable.ic_stop, icon(id))
        tap(id)
        TestMedia.waitPlaying(false)
        assertEquals(R.drawable.ic_play, icon(id))
        // played to its end, the widget shows play again
        tap(id)
        TestMedia.waitPlaying(true)
        // Steps of 200 ms: the eight-second WAV needs at least 40 of them before the icon can
        // return to play.
        TestMedia.advanceUntil(200) { icon(id) == R.drawable.ic_play }
    }

    @Test fun tapOnAnotherWidgetSwitchesAndEachStillAnswers() {
        val first = TestMedia.storeCopy(app, "Power Chords") { r, uri -> r.copy(locationFileSystem = uri) }
        val second = TestMedia.storeCopy(app, "Atari Remix") { r, uri -> r.copy(locationFileSystem = uri) }
        val a = widgetFor("Power Chords")
        val b = widgetFor("Atari Remix")
        // The first widget is started through the device path and the second by a click, so both
        // delivery paths meet the shared player.
        tapOnDevice(a)
        TestMedia.waitPlaying(true)
        tap(b)
        TestMedia.until { TestMedia.playingUri()?.takeIf { it == second } }
        // Switching to b leaves a showing play, not stop.
        assertEquals(R.drawable.ic_play to R.drawable.ic_stop, icon(a) to icon(b))
        // played to its end, the second widget shows play again
        TestMedia.advanceUntil(200) { icon(b) == R.drawable.ic_play }
        // After b has played to its end, a still starts its own copy.
        tap(a)
        TestMedia.until { TestMedia.playingUri()?.takeIf { it == first } }
        assertEquals(R.drawable.ic_stop, icon(a))
    }

    @Test fun leavingConfigureWithoutPickCancels() {
        val scenario = configure(widgets.createWidget(RingtoneWidgetProvider::class.java, R.layout.layout_widget))
        // The configure activity is left without choosing any row.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals(Activity.RESULT_CANCELED, scenario.result.resultCode)
    }
}
