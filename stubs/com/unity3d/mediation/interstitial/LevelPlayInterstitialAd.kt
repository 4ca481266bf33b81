// Stand-in for the Unity LevelPlay SDK interstitial (com.unity3d.mediation.interstitial): loads
// succeed and report onAdLoaded; showAd reports displayed, then closed. Callbacks run on the main
// thread.
package com.unity3d.mediation.interstitial

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo

class LevelPlayInterstitialAd(val adUnitId: String) {
    private var listener: LevelPlayInterstitialAdListener? = null
    private val handler = Handler(Looper.getMainLooper())

    /** True between a finished load and the next show. */
    var isAdReady: Boolean = false
        private set

    fun setListener(listener: LevelPlayInterstitialAdListener?) {
        this.listener = listener
    }

    fun loadAd() {
        handler.post {
            isAdReady = true
            listener?.onAdLoaded(LevelPlayAdInfo(adUnitId))
        }
    }

    fun showAd(activity: Activity) {
        val info = LevelPlayAdInfo(adUnitId)
        if (!isAdReady) {
            handler.post { listener?.onAdDisplayFailed(LevelPlayAdError(adUnitId, 509, "No ad to show"), info) }
            return
        }
        isAdReady = false
        handler.post {
            listener?.onAdDisplayed(info)
            listener?.onAdClosed(info)
        }
    }
}

interface LevelPlayInterstitialAdListener {
    fun onAdLoaded(levelPlayAdInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(levelPlayAdError: LevelPlayAdError)
    fun onAdDisplayed(levelPlayAdInfo: LevelPlayAdInfo) {}
    fun onAdDisplayFailed(levelPlayAdError: LevelPlayAdError, levelPlayAdInfo: LevelPlayAdInfo) {}
    fun onAdClicked(levelPlayAdInfo: LevelPlayAdInfo) {}
    fun onAdClosed(levelPlayAdInfo: LevelPlayAdInfo) {}
}
