// Stand-in for the ironSource/LevelPlay native ad API (com.ironsource.mediationsdk.ads.nativead):
// loads succeed and report onAdLoaded on the main thread with an ad that has no assets; the
// layout and media views are plain blank views.
package com.ironsource.mediationsdk.ads.nativead

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.adunit.adapter.utility.NativeAdDataImage
import com.ironsource.mediationsdk.logger.IronSourceError

class LevelPlayNativeAd private constructor(val placementName: String?) {
    private var listener: LevelPlayNativeAdListener? = null
    private var destroyed = false

    val title: String? = null
    val body: String? = null
    val advertiser: String? = null
    val callToAction: String? = null
    val icon: NativeAdDataImage? = null

    fun setListener(listener: LevelPlayNativeAdListener?) {
        this.listener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (!destroyed) listener?.onAdLoaded(this, AdInfo(placementName))
        }
    }

    fun destroyAd() {
        destroyed = true
        listener = null
    }

    class Builder {
        private var placementName: String? = null

        fun withPlacementName(placementName: String) = apply { this.placementName = placementName }

        fun build() = LevelPlayNativeAd(placementName)
    }
}

interface LevelPlayNativeAdListener {
    fun onAdLoaded(ad: LevelPlayNativeAd?, adInfo: AdInfo?)
    fun onAdLoadFailed(ad: LevelPlayNativeAd?, e: IronSourceError?)
    fun onAdClicked(ad: LevelPlayNativeAd?, adInfo: AdInfo?)
    fun onAdImpression(ad: LevelPlayNativeAd?, adInfo: AdInfo?)
}

/** The root of a native ad layout; it remembers its asset views and the ad registered on them. */
open class NativeAdLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    var titleView: TextView? = null
        private set
    var bodyView: TextView? = null
        private set
    var advertiserView: TextView? = null
        private set
    var callToActionView: Button? = null
        private set
    var iconView: ImageView? = null
        private set
    var mediaView: LevelPlayMediaView? = null
        private set
    var nativeAd: LevelPlayNativeAd? = null
        private set

    fun setTitleView(view: TextView?) { titleView = view }
    fun setBodyView(view: TextView?) { bodyView = view }
    fun setAdvertiserView(view: TextView?) { advertiserView = view }
    fun setCallToActionView(view: Button?) { callToActionView = view }
    fun setIconView(view: ImageView?) { iconView = view }
    fun setMediaView(view: LevelPlayMediaView?) { mediaView = view }

    fun registerNativeAdViews(ad: LevelPlayNativeAd) {
        nativeAd = ad
    }
}

/** A plain blank view in place of the ad's media. */
open class LevelPlayMediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs)
