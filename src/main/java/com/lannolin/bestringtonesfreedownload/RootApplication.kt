/*
 * Application subclass that owns one app-open ad manager and stores itself in a companion field so
 * other code can reach it through getApplication. It also records the most recently started
 * activity through lifecycle callbacks. Callers first use awaitAppOpenAd to suspend until an ad
 * loads, fails or times out, then call showAppOpenAd, whose listener runs once the ad is over or
 * could not be shown. The manager keeps the cached ad, its load time and the loading and showing
 * flags, and it starts a reload after each show attempt. onCreate must run before any of these
 * calls because the manager is a lateinit field.
 */
package com.lannolin.bestringtonesfreedownload

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import ads.AdHolder
import base.BaseApplication
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Date

class RootApplication : BaseApplication(), Application.ActivityLifecycleCallbacks {

    private lateinit var appOpenAdManager: AppOpenAdManager
    private var currentActivity: Activity? = null

    companion object {
        private var appOpenAdShown = false
        /**
         * Assigned in onCreate, so calling getApplication before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mContext:RootApplication
        fun getApplication(): RootApplication = mContext
    }

    /**
     * Resets the companion flag and passes null to AdHolder.setAd; the manager's own cached ad is
     * left as is.
     */
    fun clearAdFlag(){
        appOpenAdShown = false
        AdHolder.setAd(null)
    }

    /**
     * Resolves to true at once when a fresh ad is cached; otherwise it waits for a new load, and a
     * null timeout waits with no limit.
     */
    suspend fun awaitAppOpenAd(activity: Activity, withTimeoutInMillisecond: Long?) : Boolean?{
        return appOpenAdManager.loadAd(activity,withTimeoutInMillisecond)
    }

    fun showAppOpenAd(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener){
        appOpenAdManager.showAd(activity,onShowAdCompleteListener)
    }



    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // While an ad is on screen, activities started during that time do not replace
        // currentActivity.
        if(!appOpenAdManager.isShowingAd){
            this.currentActivity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // The manager is created before the callbacks are registered, because onActivityStarted
        // reads appOpenAdManager.isShowingAd.
        appOpenAdManager = AppOpenAdManager()
        registerActivityLifecycleCallbacks(this)
    }



    //==================================================================================================
    // AppOpenAdManager class
    //==================================================================================================
    class AppOpenAdManager{
        private var appOpenAd: AppOpenAd? = null
        private var loadingAd = false
        private var showingAd = false
        private var loadTimeMillis : Long = 0
        /**
         * Runs the reloads launched from showAd and its callbacks on the main thread.
         */
        private val coroutineScope = CoroutineScope(Dispatchers.Main)

        var isShowingAd : Boolean
            get() = showingAd
            set(value) { showingAd = value}
        private var isLoadingAd : Boolean
            get() = loadingAd
            set(value) {loadingAd = value}
        fun setAppOpenAd(value : AppOpenAd?){
            appOpenAd = value
        }
        /**
         * An ad counts as available only while one is cached and it was loaded under four hours
         * ago.
         */
        private val isAdAvailable : Boolean
            get() = appOpenAd != null && (isWithinHours(4))
        private var timeMillis : Long
            get() = loadTimeMillis
            set(value) {loadTimeMillis = value }

        suspend fun loadAd(context: Context, timeoutMillis: Long?) : Boolean?{
            val deferred = CompletableDeferred<Boolean>()
            Log.d("appdebug", "loadOpenAppAd: STARTED")
            // Returns early only when no load is in flight and a fresh ad is cached; in every
            // other case a new request is made.
            if (isLoadingAd || isAdAvailable){
                if (!isLoadingAd && isAdAvailable) {
                    Log.d("appdebug", "loadAd: isLoadingAd || isAdAvailable() = ${isLoadingAd || isAdAvailable}" + " RETURN")
                    return true
                }
            }
            isLoadingAd = true
            val request = AdRequest.Builder().build()
            val loadCallBack = object : AppOpenAd.AppOpenAdLoadCallback(){
                override fun onAdLoaded(ad: AppOpenAd) {
                    Log.d("appdebug","onOpenAppAdLoaded.")
                    setAppOpenAd(ad)
                    isLoadingAd = false
                    deferred.complete(true)
                    // The load time is recorded only on success, so a failed load leaves the
                    // previous timestamp in place.
                    timeMillis = Date().time
                }
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d("appdebug","onOpenAppFailedToLoad: ${loadAdError.d()}")
                    isLoadingAd = false
                    deferred.complete(false)
                }
            }
            AppOpenAd.load(context,context.getString(R.string.open_app_ad_id),request,1,loadCallBack)
            // If the timeout runs out, withTimeoutOrNull gives null, which becomes false. The load
            // callback still fires later, so with 5000 and an ad arriving after 6 s, this returns
            // false but the ad is cached anyway.
            val isAppOpenAdLoaded: Boolean? = if (timeoutMillis != null) {
                withTimeoutOrNull(timeoutMillis) { deferred.await() } ?: false
            } else {
                deferred.await()
            }
            Log.d("appdebug","returning FROM Loading APP Open Ad")
            return isAppOpenAdLoaded
        }

        fun showAd(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
            if (isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.")
                return
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.")
                // The listener runs before the reload so the caller can carry on without waiting
                // for the network.
                onShowAdCompleteListener.onAdComplete()
                coroutineScope.launch { loadAd(activity, null) }
                return
            }

            Log.d("AppOpenAdManager", "Will show ad.")
            appOpenAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Set the reference to null so isAdAvailable returns false.
                    setAppOpenAd(null)
                    isShowingAd = false
                    Log.d("AppOpenAdManager", "on APPOpenAd DismissedFullScreenContent.")
                    onShowAdCompleteListener.onAdComplete()
                    // The reload result is discarded; it only refills the cache for the next
                    // showAd call.
                    coroutineScope.launch { loadAd(activity, 5000) }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    setAppOpenAd(null)
                    isShowingAd = false
                    Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.d())
                    onShowAdCompleteListener.onAdComplete()
                    coroutineScope.launch { loadAd(activity, 5000) }
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.")
                }
            })
            // Set before show so repeated showAd calls return early and onActivityStarted ignores
            // the ad's own screens.
            isShowingAd = true
            appOpenAd!!.show(activity)
        }

        /** Checks whether the ad was loaded less than the given number of hours ago. */
        private fun isWithinHours(hours: Long): Boolean {
            // Example: hours = 4 gives 14,400,000 ms. An ad loaded 3 h 59 min ago gives
            // 14,340,000, which is below the limit, so the result is true.
            return Date().time - timeMillis < hours * 3600000
        }

        }//Manager class end





    /**
     * Called after the ad is dismissed or fails to show, or when no ad was available; it is not
     * called when showAd returns because an ad is already showing.
     */
    interface OnShowAdCompleteListener {
        fun onAdComplete()
    }


}
