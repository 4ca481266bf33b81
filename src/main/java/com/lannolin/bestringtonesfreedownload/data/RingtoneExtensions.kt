package com.lannolin.bestringtonesfreedownload.data

import android.content.Context
import android.net.Uri
import android.util.Log
import app.model.Ringtone
import com.lannolin.bestringtonesfreedownload.BaseApplication
import java.io.InputStream

/**
 * Returns the name shown in the UI, looked up by id; falls back to the
 * category name when no [context] is given.
 */
fun Ringtone.getDisplayName(context: Context?): String = context?.let { ctx ->
    RingtonesProvider.getCategoryName(id, ctx)
} ?: categoryName

/**
 * Returns the first ringtone URI that can be opened,
 * or null if none of them exist.
 */
fun Ringtone.resolveExistingUri(context: Context): Uri? {
    // Locations are tried in a fixed order (ringtone, alarm, notification, general), and the first
    // that opens wins.
    return when {
        fileExists(Uri.parse(locationFileSystemRingtone)) ->
            Uri.parse(locationFileSystemRingtone)
        fileExists(Uri.parse(locationFileSystemAlarm)) ->
            Uri.parse(locationFileSystemAlarm)
        fileExists(Uri.parse(locationFileSystemNotification)) ->
            Uri.parse(locationFileSystemNotification)
        fileExists(Uri.parse(locationFileSystem)) ->
            Uri.parse(locationFileSystem)
        else -> { Log.w("appdebug", "File with given uri does not exist"); null }
    }
}

/**
 * An empty string marks an unset location.
 */
fun Ringtone.hasAnyLocation(): Boolean =
    locationFileSystemAlarm != "" ||
    locationFileSystemNotification != "" ||
    locationFileSystemRingtone != "" ||
    locationFileSystem != ""

/**
 * Opens the stream only to probe it and closes it at once; any exception counts as missing, while
 * a null stream still counts as existing.
 */
fun Ringtone.fileExists(uri: Uri): Boolean {
    return try {
        val istr: InputStream? = BaseApplication.getInstance()
            .contentResolver
            .openInputStream(uri)
        istr?.use { }
        true
    } catch (ex: Exception) {
        Log.w("appdebug", "File with given uri does not exist")
        false
    }
}
