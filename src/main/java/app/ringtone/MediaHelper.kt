/*
 * Android helpers for snackbars and toasts, network checks, text sharing, and audio files in the
 * MediaStore. Adding a ringtone takes two steps: addRingtoneToLibrary asks the media scanner to
 * index a file, and the scan callback passes the resulting content URI to updateRingtoneMetadata.
 * That method writes the title, MIME type and the ringtone, notification and alarm flags, then
 * reports through the caller's success or failure callback. Separately, copyUriToCache copies a
 * content URI into the cache directory, findExistingRingtoneUri finds an audio row by folder and
 * display name, and deleteMediaRecord removes a row. The object holds no state.
 */
package app.ringtone

import android.app.Activity
import android.app.AlarmManager
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.core.content.ContextCompat

import app.model.Ringtone
import app.permission.UserAction

import com.lannolin.bestringtonesfreedownload.R
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.io.FileOutputStream

object MediaHelper {
    /**
     * The snackbar has no timeout and stays until OK is pressed; pressing it runs the optional
     * callback first and then dismisses the snackbar.
     */
    fun showSnackbar(
        messageRes: Int, context: Activity,
        callback: (() -> Unit)? = null
    ) {
        val snackbar =
            Snackbar.make(context.window.decorView.rootView, messageRes, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.dialog_ok) { view: View -> onSnackbarActionClicked(callback, snackbar, view) }
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.primary))
        snackbar.setBackgroundTint(ContextCompat.getColor(context, R.color.surface))
        snackbar.show()
    }

    private fun onSnackbarActionClicked(
        callback: (() -> Unit)?,
        snackbar: Snackbar,
        view: View
    ) {
        callback?.invoke()
        snackbar.dismiss()
    }

    fun getAlarmManager(context: Context): AlarmManager =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager


    /**
     * The path from FileUtils is used only for its extension, while the bytes are read through the
     * content resolver; for example, name "ring" with a source ending in ".mp3" gives
     * cacheDir/ring.mp3. If openInputStream returns null, the file is still returned, but empty.
     */
    fun copyUriToCache(
        uriOfSourceFile: Uri,
        destinationFileName: String,
        context: Context
    ): File {
        val fileFullPathName = FileUtils.getPath(context, uriOfSourceFile) // "mnt/extSdCard/folderSoundPool/notification.mp3"

        val sourceFile = File(fileFullPathName)

        val fileExtension = sourceFile.extension


        val destinationFile = File(context.cacheDir, "$destinationFileName.$fileExtension")

        // FileOutputStream truncates an existing file of the same name, so an earlier copy is
        // replaced.
        val outputStream = FileOutputStream(destinationFile)

        // Copy the content of the input stream to the file's output stream and close both streams
        outputStream.use {
            context.contentResolver.openInputStream(uriOfSourceFile)?.use { inputStream ->
                inputStream.copyTo(outputStream)
            }
        }

        return destinationFile
    }

    /**
     * Returns the content URI of the first audio row whose RELATIVE_PATH and DISPLAY_NAME both
     * match, or null when no row matches or the query returns no cursor.
     */
    fun findExistingRingtoneUri(
        inDestinationDirectory: String,
        displayName: String,
        context: Context
    ): Uri? {
        // Check if this ringtone already exists in the MediaStore table

        val projection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH
        )
        val selectionQuery =
            MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?"

        Log.d("appdebug", "getExistingRingtoneUriOrNull: selection query is: $selectionQuery")

        context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            projection,
            selectionQuery,
            arrayOf(
                "$inDestinationDirectory/",
                displayName
            ),
            null
        )?.use { cursor ->

            if (cursor.count >= 1) {
                Log.d("appdebug", "getExistingRingtoneUriOrNull: has cursor result")
                // When several rows match, only the first is used.
                cursor.moveToFirst()

                val idColIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                val displayNameColIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                val relativePathColIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)

                val id = cursor.getLong(idColIndex)
                val currDisplayName = cursor.getString(displayNameColIndex)
                val currRelativePath = cursor.getString(relativePathColIndex)

                // Builds the row's URI by appending its _ID to the external audio URI, e.g. id 42
                // gives .../audio/media/42.
                val existingUri =
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)

                Log.d(
                    "appdebug",
                    "getExistingRingtoneUriOrNull: Ringtone uri update $currDisplayName $currRelativePath $existingUri"
                )
                return existingUri
            }
        }
        Log.d("appdebug", "getExistingRingtoneUriOrNull: Ringtone not created yet")
        return null
    }

    /**
     * Any exception from delete is caught, logged and recorded in Crashlytics, so callers never
     * see a failure, and the deleted-row count is ignored.
     */
    fun deleteMediaRecord(uri: Uri, context: Context) {
        try {
            context.contentResolver.delete(uri, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("appdebug", "deleteFileAndMediaTableRecord: Can not delete!!!")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }


    /**
     * Returns false for a null context, a missing or uncastable service, or no active network.
     */
    fun isNetworkConnected(context: Context?): Boolean {
        var networkInfo: NetworkInfo? = null // init
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        networkInfo = connectivityManager?.activeNetworkInfo
        return if (networkInfo != null) networkInfo.isConnected else false
    }

    fun shareText(textToShare: String, context: Context?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, textToShare)
        intent.type = "text/plain"
        // A null context means nothing is started.
        context?.startActivity(intent)
    }

    fun showToast(context: Context?, message: String) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs in the scan callback. A null scanned URI, or an update that changes no rows, goes to
     * the failure callback; otherwise the success callback receives the same URI, action and
     * ringtone.
     */
    private fun updateRingtoneMetadata(
        fullFilePath: String,
        newRingtone: Ringtone,
        userStartedAction: UserAction,
        context: Context,
        onRingtoneAddedToLibrarySuccess: (uriUpdated: Uri, userStartedAction: UserAction, newRingtone: Ringtone) -> Unit,
        onRingtoneAddedToLibraryFailed: (exception: Exception) -> Unit,
        path: String?,
        uri: Uri?
    ) {

        if (uri != null) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DATA, fullFilePath)
                put(
                    MediaStore.MediaColumns.TITLE,
                    newRingtone.fileName
                ) // put a value for the TITLE column.
                put(
                    MediaStore.MediaColumns.MIME_TYPE, when {
                        fullFilePath
                            .endsWith(".mp3") -> MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension("mp3")

                        fullFilePath
                            .endsWith(".wav") -> MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension("wav")

                        else -> "audio/mp3"
                    }
                ) // put a value for the MIME_TYPE column.
                // Each action sets at most one of the three flags; for example, TIMER gives
                // ringtone false, notification false and alarm true.
                put(
                    MediaStore.Audio.Media.IS_RINGTONE,
                    (userStartedAction == UserAction.RINGTONE)
                            || userStartedAction == UserAction.CONTACT_RINGTONE
                            || userStartedAction == UserAction.WIDGET
                )
                put(
                    MediaStore.Audio.Media.IS_NOTIFICATION,
                    userStartedAction == UserAction.NOTIFICATION
                )
                put(
                    MediaStore.Audio.Media.IS_ALARM,
                    userStartedAction == UserAction.ALARM
                            || userStartedAction == UserAction.TIMER
                )
            }
            // update returns the number of rows it changed, and that count decides which callback
            // runs.
            val rowsUpdated = context.contentResolver.update(uri, values, null, null)
            Log.d("MediaScanner", "Updated $rowsUpdated rows for $uri")

            if (rowsUpdated > 0) {
                onRingtoneAddedToLibrarySuccess(uri, userStartedAction, newRingtone)
            } else {
                onRingtoneAddedToLibraryFailed(Exception("rowsUpdated = 0 on devices SDK<29"))
            }
        } else {
            onRingtoneAddedToLibraryFailed(Exception("MediaScannerConnection uriScanned is null on devices SDK<29"))
        }
    }

    fun addRingtoneToLibrary(
        fullFilePath: String,
        newRingtone: Ringtone,
        context: Context,
        userStartedAction: UserAction,
        onRingtoneAddedToLibrarySuccess: (uriUpdated: Uri, userStartedAction: UserAction, newRingtone: Ringtone) -> Unit,
        onRingtoneAddedToLibraryFailed: (exception: Exception) -> Unit

    ) {
        MediaScannerConnection.scanFile(
            context,
            arrayOf(fullFilePath),
            arrayOf("audio/*")
        ) { path, uri ->
            updateRingtoneMetadata(
                fullFilePath,
                newRingtone,
                userStartedAction,
                context,
                onRingtoneAddedToLibrarySuccess,
                onRingtoneAddedToLibraryFailed,
                path, uri
            )
        }
    }
}
