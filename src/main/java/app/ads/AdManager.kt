/*
 * Wraps the LevelPlay mediation SDK in one singleton that loads and shows interstitial, banner,
 * rewarded and native ads. initialize must run first: its callback sets the enabled flag, and most
 * load, bind and show methods return at once, or fire their end callback, while that flag is
 * false. Interstitial, banner and rewarded ads each keep one live instance in a field that the
 * next load replaces. Native ads live in a Compose state map keyed by a caller-chosen string, so
 * composables reading nativeAds recompose when an ad arrives or is removed. Interstitials take two
 * steps: loadInterstitial attaches the listener that carries the caller's callbacks, then
 * showInterstitial displays the loaded ad.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import com.lannolin.bestringtonesfreedownload.R
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

object AdManager {

    private const val TAG = "AdManager"

    /**
     * Starts false, so every gated call does nothing until initialize's success callback sets it;
     * a failed init leaves it false.
     */
    private var enabled = false

    /**
     * Each of these three holds only the instance from the latest load call for its format.
     */
    private var interstitialAd: LevelPlayInterstitialAd? = null
    private var bannerView: LevelPlayBannerAdView? = null
    private var rewardedAd: LevelPlayRewardedAd? = null

    private val adLoadingState = mutableStateOf<Boolean?>(null)
    /**
     * A key is present only after its ad has loaded, and its entry is removed on load failure or
     * by destroyNativeAd. The map is Compose snapshot state, so reads made during composition are
     * tracked.
     */
    var nativeAds = mutableStateMapOf<String, LevelPlayNativeAd?>()
        private set
    private val adVisibilityState = mutableStateOf<Boolean?>(null)

    /**
     * onAdFlowEnded means the ad flow is over, not only that the ad was closed. It fires on load
     * failure, display failure and close, and at once while ads are disabled, so the caller can
     * always continue. Each call replaces interstitialAd and its listener.
     */
    fun loadInterstitial(context: Context, onLoaded: () -> Unit = {}, onAdFlowEnded: () -> Unit = {}) {
        // Ending the flow here keeps a caller that waits on onAdFlowEnded from waiting forever.
        if (!enabled) {
            onAdFlowEnded()
            return
        }
        // The ad unit ID comes from string resources, and a new ad object replaces whatever the
        // field held before.
        interstitialAd = LevelPlayInterstitialAd(context.getString(R.string.ironsource_interstitial)).apply {
            setListener(object : LevelPlayInterstitialAdListener {
                override fun onAdLoaded(levelPlayAdInfo: LevelPlayAdInfo) {
                    Log.d(
                        TAG, "Interstitial onAdLoaded: $levelPlayAdInfo"
                        );
                    // Only signals readiness; nothing is displayed until showInterstitial is
                    // called.
                    onLoaded()
                }
                override fun onAdLoadFailed(levelPlayAdError: LevelPlayAdError) {
                    Log.d(
                        TAG, "Interstitial onAdLoadFailed: $levelPlayAdError"
                    )
                    onAdFlowEnded()
                }
                override fun onAdDisplayed(levelPlayAdInfo: LevelPlayAdInfo) {
                    Log.d(
                        TAG, "Interstitial onAdDisplayed: $levelPlayAdInfo"
                    )
                }
                override fun onAdDisplayFailed(levelPlayAdError: LevelPlayAdError, levelPlayAdInfo: LevelPlayAdInfo) {
                    Log.d(
                        TAG, "Interstitial onAdDisplayFailed: $levelPlayAdError, adInfo: $levelPlayAdInfo"
                    )
                    onAdFlowEnded()
                }
                override fun onAdClicked(levelPlayAdInfo: LevelPlayAdInfo) {
                    Log.d(
                        TAG, "Interstitial onAdClicked: $levelPlayAdInfo"
                    )
                }
                override fun onAdClosed(levelPlayAdInfo: LevelPlayAdInfo) {
                    Log.d(
                        TAG, "Interstitial onAdClosed: $levelPlayAdInfo"
                    )
                    onAdFlowEnded()
                }
            })

        }
        // The listener is attached inside apply before loadAd runs, so no load callback arrives
        // without it.
        interstitialAd?.loadAd()
    }

    /**
     * Returns the new view for the caller to place in its layout, or null when ads are disabled or
     * no adaptive size can be built for this context.
     */
    fun loadBanner(context: Context): LevelPlayBannerAdView? {
        if (!enabled) return null
        // Destroys the previous banner first, so its ad is released before the field points at the
        // new view.
        bannerView?.destroy()
        bannerView = LevelPlayBannerAdView(context, context.getString(R.string.ironsource_banner))
        // When createAdaptiveAdSize yields null the method returns null here, before a size,
        // listener or load is applied to the new view.
        val adSize = LevelPlayAdSize.createAdaptiveAdSize(context) ?: return null
        bannerView?.setAdSize(adSize)

        // Every callback only logs; the view shows the loaded ad by itself.
        bannerView?.setBannerListener(object : LevelPlayBannerAdViewListener {
            override fun onAdClicked(ad: LevelPlayAdInfo) {
                Log.d(TAG, "Banner onAdClicked: $ad" )
            }
            override fun onAdCollapsed(ad: LevelPlayAdInfo) {
                Log.d(TAG, "Banner onAdCollapsed: $ad")
            }
            override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
                Log.d(TAG, "Banner onAdDisplayFailed: $error | adInfo = $adInfo" )
            }
            override fun onAdDisplayed(ad: LevelPlayAdInfo) {
                Log.d(TAG, "Banner onAdDisplayed: $ad")
            }
            override fun onAdExpanded(ad: LevelPlayAdInfo) {
                Log.d(TAG, "Banner onAdExpanded: $ad")
            }
            override fun onAdLeftApplication(ad: LevelPlayAdInfo) {
                Log.d(TAG, "Banner onAdLeftApplication: $ad")
            }
            override fun onAdLoadFailed(error: LevelPlayAdError) {
                Log.d(TAG, "Banner onAdLoadFailed: $error")
            }
            override fun onAdLoaded(ad: LevelPlayAdInfo) {
                Log.d(TAG, "Banner onAdLoaded: $ad")
            }
        })
        // Loading is asynchronous, so the view is returned before it has content and fills in once
        // onAdLoaded fires.
        bannerView?.loadAd()
        return bannerView
    }

    /**
     * Unlike the other loaders this one does not check enabled. Every close starts a new load, so
     * a rewarded ad is preloaded again after each show.
     */
    fun loadRewarded(context: Context) {
        rewardedAd = LevelPlayRewardedAd(context.getString(R.string.ironsource_reward)).apply {
            setListener(object : LevelPlayRewardedAdListener {
                override fun onAdLoaded(levelPlayAdInfo: LevelPlayAdInfo) {
                    Log.d(TAG, "Rewarded Ad onAdLoaded: $levelPlayAdInfo")
                }

                override fun onAdLoadFailed(levelPlayAdError: LevelPlayAdError) {
                    Log.d(TAG, "Rewarded Ad onAdLoadFailed: $levelPlayAdError")
                }

                override fun onAdDisplayed(levelPlayAdInfo: LevelPlayAdInfo) {
                    Log.d(TAG, "Rewarded Ad onAdDisplayed: $levelPlayAdInfo" )
                }

                override fun onAdDisplayFailed(levelPlayAdError: LevelPlayAdError, levelPlayAdInfo: LevelPlayAdInfo) {
                    Log.d(TAG, "Rewarded Ad onAdDisplayFailed: $levelPlayAdError, adInfo: $levelPlayAdInfo")
                }

                override fun onAdClicked(levelPlayAdInfo: LevelPlayAdInfo) {
                    Log.d(TAG, "Rewarded Ad onAdClicked: $levelPlayAdInfo")
                }

                // The reward amount and name are only logged; no caller is told about the reward.
                override fun onAdRewarded(levelPlayReward: LevelPlayReward, levelPlayAdInfo: LevelPlayAdInfo) {
                    Log.d(TAG, "Rewarded Ad onAdRewarded: ${levelPlayReward.amount} ${levelPlayReward.name}")
                }

                override fun onAdClosed(levelPlayAdInfo: LevelPlayAdInfo) {
                    Log.d(TAG, "Rewarded Ad onAdClosed: $levelPlayAdInfo")
                    // Calls itself with the captured context, replacing rewardedAd with a new
                    // instance and listener.
                    loadRewarded(context)
                }
            })
        }
        rewardedAd?.loadAd()
    }

    /**
     * Nothing is returned; the loaded ad reaches callers only through the nativeAds map.
     */
    fun loadNativeAd(adKey: String) {
        Log.d("ALEX", "192")
        if (!enabled) {
            return
        }

        // Destroy old ad with same key (if exists)
        destroyNativeAd(adKey)

        // Every key uses the same placement name, so keys tell ads apart only inside this map.
        val ad = LevelPlayNativeAd.Builder()
            .withPlacementName("NativeAd")
            .build()

        // The listener captures adKey, so each ad's callbacks update only its own map entry.
        ad.setListener(object : LevelPlayNativeAdListener {
            override fun onAdLoaded(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {
                Log.d(TAG, "Native ad loaded for key '$adKey': $adInfo")
                // Writing into the snapshot map is what makes observing UI pick up the ad.
                nativeAds[adKey] = ad
            }

            override fun onAdLoadFailed(ad: LevelPlayNativeAd?, e: IronSourceError?) {
                Log.d(TAG, "Native ad failed to load for key '$adKey': $e")
                // A failed load leaves no entry, so readers see the key as absent rather than
                // holding a stale ad.
                nativeAds.remove(adKey)
            }

            override fun onAdImpression(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {

            }

            override fun onAdClicked(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {

            }
        })

        ad.loadAd()
    }

    /**
     * Copies the ad's title, body, advertiser, call-to-action and icon drawable into the layout's
     * views by resource ID. A missing asset, view or layout is skipped by the safe calls, and that
     * view keeps its previous content.
     */
    fun bindNativeAd(layout: NativeAdLayout?, ad: LevelPlayNativeAd) {
        if (!enabled) return

        ad.title?.let { layout?.findViewById<TextView>(R.id.ad_headline)?.text = it }
        ad.body?.let { layout?.findViewById<TextView>(R.id.ad_body)?.text = it }
        ad.advertiser?.let { layout?.findViewById<TextView>(R.id.ad_advertiser)?.text = it }
        ad.callToAction?.let { layout?.findViewById<Button>(R.id.ad_cta)?.text = it }
        ad.icon?.drawable?.let { layout?.findViewById<ImageView>(R.id.ad_icon)?.setImageDrawable(it) }
    }

    /**
     * Links the same resource IDs that bindNativeAd fills to the SDK's asset slots, so the layout
     * needs views with all these IDs.
     */
    fun setupNativeAdViews(layout: NativeAdLayout, ad: LevelPlayNativeAd) {
        if (!enabled) return

        layout.setTitleView(layout.findViewById(R.id.ad_headline))
        layout.setBodyView(layout.findViewById(R.id.ad_body))
        layout.setCallToActionView(layout.findViewById(R.id.ad_cta))
        layout.setIconView(layout.findViewById(R.id.ad_icon))
        layout.setMediaView(layout.findViewById<LevelPlayMediaView>(R.id.ad_media))
        layout.setAdvertiserView(layout.findViewById(R.id.ad_advertiser))
        // Registration comes after every slot is set, so the SDK receives the full set of views.
        layout.registerNativeAdViews(ad)
    }

    /**
     * Not gated by enabled. An unknown key does no harm: the lookup yields null, destroyAd is
     * skipped, remove changes nothing, and the log line is still written.
     */
    fun destroyNativeAd(adKey: String) {
        nativeAds[adKey]?.destroyAd()
        nativeAds.remove(adKey)
        Log.d(TAG, "Destroyed native ad for key '$adKey'")
    }

    /**
     * Public, so callers can also turn ads off after a successful init.
     */
    fun setEnabled(value: Boolean) { enabled = value }

    /**
     * onCompleted fires on both success and failure, so startup goes on either way; on success
     * enabled is set before onCompleted, so loads started in that callback are not skipped.
     */
    fun initialize(context: Context, onCompleted: () -> Unit) {
        val initRequest = LevelPlayInitRequest.Builder(context.getString(R.string.ironsource_app_id)).build()
        LevelPlay.init(
            context,
            initRequest,
            object : LevelPlayInitListener {
                override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                    Log.d(TAG, "LevelPlay SDK onInitSuccess")

                    // Runs the SDK's integration check with the same context before ads are
                    // enabled.
                    LevelPlay.validateIntegration(context)

                    setEnabled(true)

                    onCompleted()

                    // Runs after onCompleted, so any load started synchronously inside that
                    // callback is requested before consent is set.
                    LevelPlay.setConsent(true)
                }

                override fun onInitFailed(error: LevelPlayInitError) {
                    Log.d(TAG, "LevelPlay SDK onInitFailed: $error")

                    // Setting false explicitly also turns ads off if they were enabled earlier.
                    setEnabled(false)

                    onCompleted()
                }
            }
        )
    }

    /**
     * onFailed fires only when nothing will be shown. After a successful showAd, the caller
     * continues through the onAdFlowEnded given to loadInterstitial.
     */
    fun showInterstitial(activity: Activity, onFailed: () -> Unit) {
        // If not enabled → skip the ad
        if (!enabled) {
            onFailed()
            return
        }

        // If not ready → skip the ad
        if (interstitialAd?.isAdReady != true) {
            // The != true test also covers a null interstitialAd, which happens when
            // loadInterstitial was never called or returned early while disabled.
            Log.d(TAG, "Interstitial not ready. Reloading.")
            onFailed()
            return
        }

        // Show interstitial
        interstitialAd?.showAd(activity)
    }

}
