/*
 * Application subclass that stores itself in a companion field during onCreate so other code can
 * reach it through getInstance. It also turns on AppCompat vector loading from resources and
 * registers itself for activity lifecycle callbacks, whose handlers are all empty.
 */
package com.lannolin.bestringtonesfreedownload

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.appcompat.app.AppCompatDelegate

import core.CoreApplication

class BaseApplication : CoreApplication(), Application.ActivityLifecycleCallbacks {
//---------------------------------------------------
//                 component fields
//---------------------------------------------------

    companion object {
        private lateinit var mContext: BaseApplication
        /**
         * Because mContext is lateinit, calling this before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        fun getInstance(): BaseApplication = mContext
    }

//---------------------------------------------------
//               override methods
//---------------------------------------------------
    override fun onCreate() {
        super.onCreate()
        // Assigned after super.onCreate, so getInstance fails for any code that CoreApplication
        // runs during its own onCreate.
        mContext = this
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        registerActivityLifecycleCallbacks(this)
    }

//---------------------------------------------------
//             Activity lifecycle callbacks
//---------------------------------------------------
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

}
