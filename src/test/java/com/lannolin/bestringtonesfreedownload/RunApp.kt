package com.lannolin.bestringtonesfreedownload

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.ContactsContract
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import host.ContactsProvider
import host.HttpDownloadManager
import host.MediaStoreAudioProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration
import java.util.Locale
import kotlin.system.exitProcess

/**
 * The start example (`mvn -B -q test-compile exec:exec@run-app`): runs [AppSession] in a Robolectric sandbox,
 * the app's host here. Not a test: Surefire's name patterns do not match these classes.
 */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(AppSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** Launches the app from its launcher intent on a phone-sized screen, as a user would, and reports each screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [HttpDownloadManager::class])
class AppSession {
    private val out = File("target")

    @Test
    fun run() {
        ShadowChoreographer.setPaused(true) // frames follow the clock, which waitFor moves on in steps
        Robolectric.setupContentProvider(MediaStoreAudioProvider::class.java, MediaStore.AUTHORITY)
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val continueLabel = context.getString(R.string.continue_to).uppercase(Locale.ROOT)

        val start = launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        waitFor { continueLabel in ScreenDump.texts(start) }
        show("START SCREEN", start, "start-screen.png")

        check(ScreenDump.click(start, continueLabel)) { "no '$continueLabel' button" }
        println("pressed $continueLabel")
        waitFor { shadowOf(start).peekNextStartedActivity() != null }
        ShadowLog.getLogs().filter { "Interstitial" in it.msg }.forEach { println("  ad: ${it.msg}") }
        println("${start.javaClass.simpleName} finishing: ${start.isFinishing}")

        val main = launch(shadowOf(start).nextStartedActivity)
        // The catalogue is read from the database on a background thread: wait for its rows, then for the screen to settle.
        val row = "[${context.getString(R.string.view_details)}]"
        var last = emptyList<String>()
        waitFor(stableSteps = 5) { ScreenDump.texts(main).let { now -> (now == last && row in now).also { last = now } } }
        show("MAIN SCREEN", main, "main-screen.png")
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity {
        println("launching ${intent.component!!.shortClassName}")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Lets the app run (main looper clock and background threads) in 100 ms steps until [done] holds [stableSteps] times in a row. */
    private fun waitFor(stableSteps: Int = 1, done: () -> Boolean) {
        var ok = 0
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            ok = if (done()) ok + 1 else 0
            if (ok >= stableSteps) return
            Thread.sleep(20)
        }
        error("the screen did not settle")
    }

    private fun show(title: String, activity: Activity, png: String) {
        println("$title (${activity.javaClass.simpleName}):")
        ScreenDump.texts(activity).forEach { println("  $it") }
        ScreenDump.png(activity, File(out, png))
        println("  -> target/$png")
    }
}
