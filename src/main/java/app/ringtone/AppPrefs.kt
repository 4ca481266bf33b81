/*
 * Keeps app-wide settings in the default SharedPreferences of the application instance, opened
 * lazily on first use and shared by every getter and setter except saveWidgetRingtone, which opens
 * the default preferences of the context it is given. It stores a back-to-main counter, rating
 * flags, widget ringtone strings, and the selected ringtone as Gson JSON. Writes use apply(), so
 * later reads see the new value at once while the disk write happens in the background.
 */
package app.ringtone

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

import androidx.preference.PreferenceManager

import app.model.Ringtone

import com.lannolin.bestringtonesfreedownload.BaseApplication
import com.google.gson.Gson

object AppPrefs {
    /**
     * Built on first access, so BaseApplication.getInstance() must already return the application
     * by the time any method here runs.
     */
    private val prefs by lazy {
        createPrefs()
    }

    private fun createPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
    /**
     * The JVM name "preferences" keeps this method's signature apart from the getter that the
     * delegated prefs property generates.
     */
    @JvmName("preferences") private fun getPrefs(): SharedPreferences = this@AppPrefs.prefs

    private const val widgetRingtoneKey = "prefWidgetRingtone"
    /**
     * A null context makes this a no-op; otherwise the URI is stored in its string form.
     */
    fun saveWidgetRingtone(uri: Uri, context: Context?) {
        context?.let {
            PreferenceManager.getDefaultSharedPreferences(it).edit()?.putString(widgetRingtoneKey, uri.toString())
                ?.apply()
        }
    }

    fun getBackToMainCount(): Int {
        return getPrefs().getInt("noOfGetBackToMainActivity", 0)
    }

    fun incrementBackToMainCount() {
        // A missing key reads as 0, so the first increment stores 1.
        val currentCount = getBackToMainCount()
        getPrefs().edit().putInt("noOfGetBackToMainActivity", currentCount + 1).apply()
    }

    fun resetBackToMainCount() {
        getPrefs().edit().putInt("noOfGetBackToMainActivity", 0).apply()
    }

    private const val rateShowedKey = "isRateShowed"

    private const val playingWidgetRingtoneKey = "prefPlayingWidgetRingtone"


    fun isRateShowed(): Boolean {
        return getPrefs().getBoolean(rateShowedKey, false)
    }

    fun setRateShowed() {
        getPrefs().edit().putBoolean(rateShowedKey, true).apply()
    }

    fun clearRateShowed() {
        getPrefs().edit().putBoolean(rateShowedKey, false).apply()
    }

    /**
     * Null until setPlayingWidgetRingtone has stored a value.
     */
    fun getPlayingWidgetRingtone(): String? {
        return getPrefs().getString(playingWidgetRingtoneKey, null)
    }

    fun setPlayingWidgetRingtone(playingWidgetUri: String) {
        getPrefs()?.edit()
            ?.putString(playingWidgetRingtoneKey, playingWidgetUri)?.apply()
    }

    private const val selectedRingtoneKey = "selected_ringtone"
    fun getSelectedRingtone(): Ringtone {
        val gson = Gson()
        // Nothing saved, or a saved null, reads back as an empty ringtone.
        return gson.fromJson(
            getPrefs().getString(selectedRingtoneKey, "") ?: "",
            Ringtone::class.java
        ) ?: Ringtone()
    }

    fun setSelectedRingtone(ringtone: Ringtone?) {
        val gson = Gson()
        // A null ringtone is written as the JSON text null, which getSelectedRingtone parses back
        // to null and then replaces with an empty Ringtone.
        getPrefs().edit().putString(selectedRingtoneKey, gson.toJson(ringtone)).apply()
    }

    private const val rateKey = "isAppRated"
    /**
     * Kept under its own key, separate from the rate-shown flag; clearRateShowed resets only that
     * flag, not this one.
     */
    fun isAppRated(): Boolean {
        return getPrefs().getBoolean(rateKey, false)
    }

    fun setAppRated() {
        getPrefs().edit().putBoolean(rateKey, true).apply()
    }
}
