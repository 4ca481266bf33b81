// Stand-in for the Unity LevelPlay SDK rewarded ad (com.unity3d.mediation.rewarded): loads
// succeed and report onAdLoaded on the main thread. The app never shows one.
package com.unity3d.mediation.rewarded

import android.os.Handler
import android.os.Looper
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo

class LevelPlayRewardedAd(val adUnitId: String) {
    private var listener: LevelPlayRewardedAdListener? = null

    fun setListener(listener: LevelPlayRewardedAdListener?) {
        this.listener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post { listener?.onAdLoaded(LevelPlayAdInfo(adUnitId)) }
    }
}

class LevelPlayReward(val name: String, val amount: Int)

interface LevelPlayRewardedAdListener {
    fun onAdLoaded(levelPlayAdInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(levelPlayAdError: LevelPlayAdError)
    fun onAdDisplayed(levelPlayAdInfo: LevelPlayAdInfo) {}
    fun onAdDisplayFailed(levelPlayAdError: LevelPlayAdError, levelPlayAdInfo: LevelPlayAdInfo) {}
    fun onAdClicked(levelPlayAdInfo: LevelPlayAdInfo) {}
    fun onAdRewarded(levelPlayReward: LevelPlayReward, levelPlayAdInfo: LevelPlayAdInfo)
    fun onAdClosed(levelPlayAdInfo: LevelPlayAdInfo) {}
}
