/*
 * Sets a timer from a ringtone's options in MainActivity and follows it to playback. TestMedia
 * first writes a stored WAV's uri into the Power Chords row's alarm location. The empty compose
 * rule then finds the compose content of the activity that ActivityScenario launches, and that
 * activity is kept in activity for the view-level and shadow checks. The steps run in a fixed
 * order: confirm without the exact-alarm grant, open settings from the snackbar, return with the
 * grant, confirm again, then fire the scheduled alarm. @After hands the shared player and database
 * to TestMedia.cleanUp, so the next test opens the database file again.
 */
package com.lannolin.bestringtonesfreedownload

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import host.DeviceContentResolver
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** Options → TIMER with an alarm copy already stored: exact-alarm grant, the dialog's delay, the alarm, playback. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContentResolver::class])
class TimerTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var activity: MainActivity

    @After fun cleanUp() = TestMedia.cleanUp(app)

    /**
     * Every view under v, v first, depth-first; the snackbar is not part of the compose semantics
     * tree.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } }.orEmpty())

    /** The snackbar's action button, a classic view. */
    private fun snackbarOk() = views(activity.window.decorView).firstOrNull { it is TextView && it.text == app.getString(R.string.dialog_ok) }

    /**
     * Limited to nodes inside a dialog, because the options entry carries the same set_timer text.
     */
    private fun dialogButton(res: Int) = rule.onNode(hasText(app.getString(res)) and hasClickAction() and hasAnyAncestor(isDialog()))

    @Test fun timerWaitsForExactAlarmGrantThenSchedulesAndPlays() {
        val copy = TestMedia.storeCopy(app, "Power Chords") { r, uri -> r.copy(locationFileSystemAlarm = uri) }
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Power Chords").fetchSemanticsNodes().isNotEmpty() }
        // hasClickAction picks the row itself rather than the bare text node inside it.
        rule.onNode(hasText("Power Chords") and hasClickAction()).performClick()
        rule.onNodeWithText(app.getString(R.string.set_timer)).performClick()

        // no grant yet: the snackbar's action opens the exact-alarm settings screen (1002)
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        dialogButton(R.string.set_timer).performClick()
        // Runs on the main thread once compose is idle, by which point the snackbar has been
        // added; the !! fails the test if it has not.
        rule.runOnIdle { snackbarOk()!!.performClick() }
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.intent.action)
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertEquals(null, alarms.peekNextScheduledAlarm())

        // back with the grant: the timer dialog opens again; its OK sends the 15 s it shows
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        rule.runOnIdle { shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null) }
        // Taken just before the confirm, so trigger minus before is 15 000 plus the time until
        // scheduling, e.g. 15 040 after a 40 ms delay; the range allows up to one second of delay.
        val before = System.currentTimeMillis()
        dialogButton(R.string.set_timer).performClick()
        rule.waitForIdle()
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType())
        assertTrue(alarm.getTriggerAtMs() - before in 15_000..16_000)

        // the alarm goes off: MediaPlayerReceiver plays the alarm copy
        alarm.operation!!.send()
        // Moves the clock in 10 ms steps until the receiver's ExoPlayer reports that it is
        // playing.
        TestMedia.waitPlaying(true)
        assertEquals(copy, TestMedia.playingUri())
    }
}
