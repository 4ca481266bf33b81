// Stand-in for the Unity LevelPlay SDK banner (com.unity3d.mediation.banner): a plain blank view
// whose loads succeed and report onAdLoaded on the main thread.
package com.unity3d.mediation.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize

class LevelPlayBannerAdView(context: Context, val adUnitId: String) : FrameLayout(context) {
    private var listener: LevelPlayBannerAdViewListener? = null
    private var destroyed = false
    /** The size a real banner loads at; this blank view only keeps it. */
    private var size: LevelPlayAdSize? = null

    fun setAdSize(adSize: LevelPlayAdSize) {
        size = adSize
    }

    fun setBannerListener(listener: LevelPlayBannerAdViewListener?) {
        this.listener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (!destroyed) listener?.onAdLoaded(LevelPlayAdInfo(adUnitId))
        }
    }

    fun destroy() {
        destroyed = true
        listener = null
        removeAllViews()
    }
}

interface LevelPlayBannerAdViewListener {
    fun onAdLoaded(ad: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(ad: LevelPlayAdInfo) {}
    fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {}
    fun onAdClicked(ad: LevelPlayAdInfo) {}
    fun onAdExpanded(ad: LevelPlayAdInfo) {}
    fun onAdCollapsed(ad: LevelPlayAdInfo) {}
    fun onAdLeftApplication(ad: LevelPlayAdInfo) {}
}
