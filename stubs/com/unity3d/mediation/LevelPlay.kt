// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk 8.x), package
// com.unity3d.mediation: only the members AdManager uses. Init always succeeds; callbacks arrive
// on the main thread, as with the SDK.
package com.unity3d.mediation

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

object LevelPlay {
    private var consent: Boolean? = null

    fun init(context: Context, initRequest: LevelPlayInitRequest, listener: LevelPlayInitListener) {
        Log.d("LevelPlay", "init ${initRequest.appKey}")
        // Always reports success and never calls onInitFailed. The SDK's initialisation can fail.
        Handler(Looper.getMainLooper()).post { listener.onInitSuccess(LevelPlayConfiguration()) }
    }

    fun validateIntegration(context: Context) {
        // Only logs. The SDK checks the integrated adapters.
        Log.d("LevelPlay", "validateIntegration: stand-in, no ad networks")
    }

    fun setConsent(consent: Boolean) {
        this.consent = consent
    }
}

class LevelPlayInitRequest private constructor(val appKey: String) {
    class Builder(private val appKey: String) {
        fun build() = LevelPlayInitRequest(appKey)
    }
}

interface LevelPlayInitListener {
    fun onInitSuccess(configuration: LevelPlayConfiguration)
    fun onInitFailed(error: LevelPlayInitError)
}

class LevelPlayConfiguration

class LevelPlayInitError(val errorCode: Int, val errorMessage: String) {
    override fun toString() = "LevelPlayInitError($errorCode, $errorMessage)"
}

class LevelPlayAdInfo(val adUnitId: String) {
    override fun toString() = "LevelPlayAdInfo($adUnitId)"
}

class LevelPlayAdError(val adUnitId: String, val errorCode: Int, val errorMessage: String) {
    override fun toString() = "LevelPlayAdError($adUnitId, $errorCode, $errorMessage)"
}

class LevelPlayAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        /** The standard adaptive banner: the screen width (dp) by 50 dp. */
        fun createAdaptiveAdSize(context: Context): LevelPlayAdSize? {
            val metrics = context.resources.displayMetrics
            return LevelPlayAdSize((metrics.widthPixels / metrics.density).toInt(), 50)
        }
    }
}
