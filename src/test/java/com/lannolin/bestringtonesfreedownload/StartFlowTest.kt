/*
 * Drives the launcher screen under Robolectric through three outcomes of the ad SDK: a normal
 * start, where pressing the continue button opens MainActivity; an interstitial whose load never
 * answers, so only a progress bar shows; and an SDK whose init fails, so MainActivity opens with
 * no press. Each test starts through launch, which resolves the package's launcher intent and
 * brings StartActivity to resumed. Screen contents are read and pressed through ScreenDump's
 * semantics walk. The two nested classes are Robolectric shadows. Each is active only in the test
 * whose @Config names it, and the instrumentedPackages entry lets Robolectric rewrite those SDK
 * classes.
 */
package com.lannolin.bestringtonesfreedownload

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val appName = context.getString(R.string.app_name)
    /**
     * Upper-cased because the assertions compare whole on-screen strings exactly, and the button
     * shows its label in capitals.
     */
    private val continueLabel = context.getString(R.string.continue_to).uppercase()

    private fun launch(): Activity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // Fails early if the manifest's launcher entry no longer names StartActivity, rather than
        // going on to test another screen.
        assertEquals(StartActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()
    }

    @Test
    fun continueAfterTheAdLoadedOpensMainActivity() {
        val start = launch()
        val texts = ScreenDump.texts(start)
        // The whole text list is the failure message, so a miss shows what the screen held.
        assertTrue(texts.toString(), appName in texts && continueLabel in texts)

        assertTrue(ScreenDump.click(start, continueLabel))
        // Runs the tasks the click posted, so that the start of the next activity and the finish
        // are recorded before they are checked.
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(start).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(start.isFinishing)
    }

    /** The ad network has not answered yet: the interstitial's load reports nothing. */
    @Implements(LevelPlayInterstitialAd::class, isInAndroidSdk = false)
    class UnansweredInterstitial {
        /**
         * Replaces loadAd with an empty body, so no loaded or failed callback ever arrives.
         */
        @Implementation
        fun loadAd() {}
    }

    @Test
    @Config(instrumentedPackages = ["com.unity3d.mediation.interstitial"], shadows = [UnansweredInterstitial::class])
    fun beforeTheAdLoadedTheScreenShowsProgressNotTheButton() {
        ShadowChoreographer.setPaused(true) // frames follow the clock: the progress bar animates for good
        val start = launch()
        // SplashViewModel's first state (Error) is a blank surface; it turns Idle 10 s after the first frame.
        repeat(110) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        // The clock has now moved 11 s (110 steps of 100 ms), one second past the switch to Idle.
        val texts = ScreenDump.texts(start)
        assertTrue(texts.toString(), appName in texts && "[progress]" in texts)
        assertFalse(texts.toString(), continueLabel in texts)
    }

    /** The ad SDK can't start, as behind an ad-blocking DNS. */
    @Implements(LevelPlay::class, isInAndroidSdk = false)
    class FailingInit {
        @Implementation
        fun init(context: Context, initRequest: LevelPlayInitRequest, listener: LevelPlayInitListener) {
            // The failure is reported synchronously, from inside init.
            listener.onInitFailed(LevelPlayInitError(509, "no network"))
        }
    }

    @Test
    @Config(instrumentedPackages = ["com.unity3d.mediation"], shadows = [FailingInit::class])
    fun whenTheAdSdkFailsToStartMainActivityOpens() {
        val start = launch()
        // There is no press here: the failed init alone must lead to MainActivity.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(start).nextStartedActivity?.component?.className)
    }
}
