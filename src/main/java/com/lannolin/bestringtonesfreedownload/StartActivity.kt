/*
 * Launch screen that shows a splash screen and a Compose continue screen, runs the UMP consent
 * flow and, when ads may be requested, loads an interstitial before MainActivity opens. Control
 * passes through chained callbacks: consent info update, then the consent form if required, then
 * AdManager initialisation, then the interstitial load. That load either marks the view model
 * Ready or, when the ad flow ends, opens MainActivity. The continue button shows the interstitial
 * and opens MainActivity afterwards.
 */
package com.lannolin.bestringtonesfreedownload

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.ads.AdManager
import app.ringtone.AppPrefs
import app.ringtone.download.SplashViewModel
import app.ringtone.download.StartState
import app.ui.ContinueScreen

import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

import kotlin.system.exitProcess

class StartActivity : ComponentActivity() {

    private lateinit var consentInformation : ConsentInformation
    private val viewModel by viewModels<SplashViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen is called before super.onCreate, as the splash screen library
        // requires.
        installSplashScreen()
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        AppPrefs.clearRateShowed()

        setContent {
            // The screen recomposes whenever uiState changes, for example to StartState.Ready
            // after the interstitial loads.
            val state by viewModel.uiState.collectAsStateWithLifecycle()

            ContinueScreen(
                state = state,
                onContinueButtonClick = { AdManager.showInterstitial(this) { openMainActivity() } } // call interstitial when button clicked
            )

            ResumedBackHandler(
                enabled = true,
                onOpen = ::exitFromApp
            )
        }

        /**
         * Implement UMP
         */

        val consentRequestParameters = ConsentRequestParameters.Builder()
            .build()

        // The first lambda runs on success and chains loadAndShowConsentForm. The second only logs,
        // so ads are not initialised on that path.
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
            this,
            consentRequestParameters,
            { loadAndShowConsentForm(this) }
        ) { formError -> logConsentError(formError) }
    }

    private fun loadAndShowConsentForm(start: StartActivity) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(start) { loadAndShowError ->
            onConsentFormDone(start, loadAndShowError)
        }
    }

    private fun onConsentFormDone(start: StartActivity, loadAndShowError: FormError?) {
        loadAndShowError?.let { Log.d("appdebug", it.message) }

        // AdManager is initialised only when canRequestAds() returns true.
        if (start.consentInformation.canRequestAds()) {
            // The interstitial load starts only after AdManager reports that initialisation is
            // done.
            AdManager.initialize(start) { loadStartInterstitial(start) }
        }
    }

    private fun logConsentError(formError: FormError) {
        Log.d("appdebug", formError.message)
    }

    private fun loadStartInterstitial(start: StartActivity) {
        AdManager.loadInterstitial(
            context = start,
            onLoaded = { onInterstitialLoaded(start) },
            onAdFlowEnded = { onInterstitialFlowEnded(start) }
        )
    }

    private fun onInterstitialLoaded(start: StartActivity) {
        // Ready only updates the continue screen; the user still moves on through the continue
        // button.
        start.viewModel.updateUiState(StartState.Ready)
    }

    private fun onInterstitialFlowEnded(start: StartActivity) {
        start.openMainActivity()
    }

    private fun openMainActivity() {
        Log.d("appdebug", "On start Ad closed")
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes this activity, so going back from MainActivity does not return here.
        finish()
    }

    private fun exitFromApp() {
        AppPrefs.resetBackToMainCount()
        // Ends the whole process with status 0 after the back-to-main count is reset, instead of
        // only finishing this activity.
        exitProcess(0)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
