/*
 * Copies a ringtone's audio into shared storage, either straight from a content uri or through a
 * DownloadManager request that is finished when its completion broadcast arrives. startDownload
 * enqueues the request, writes the download id into the ringtone's row in the background and
 * records a LOADING state. The receiver, registered on the application context for the view
 * model's lifetime, passes each completed id to checkDownloadStatus. That method waits for the row
 * write, reads the download's status and, on success, streams the file into saveRingtoneStream.
 * saveRingtoneStream writes into a folder chosen by the action, and applyRingtoneUri then stores
 * the new uri on the ringtone and refreshes the shared selection.
 */
package app.ringtone.download

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.Ringtone
import app.model.RingtoneDao
import app.permission.UserAction
import app.ringtone.MediaHelper
import com.lannolin.bestringtonesfreedownload.BaseApplication
import com.lannolin.bestringtonesfreedownload.MainActivity
import com.lannolin.bestringtonesfreedownload.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Failures found on the download and copy paths are passed to onError from ErrorHandler instead of
 * being thrown.
 */
class RingtoneDownloadViewModel(context: Context, val sharedViewModel: SharedRingtoneViewModel, val repository: RingtoneDao?) : ViewModel(), ErrorHandler {

    /**
     * Held weakly so the view model keeps no activity alive; saveRingtoneStream falls back to
     * appContext once it is cleared.
     */
    private val contextRef = WeakReference(context)
    /** Outlives an activity context, so the receiver registered on it is always unregistered. */
    private val appContext = context.applicationContext
    /**
     * Keyed by DownloadManager id. Only ids recorded here get state updates or a copy when the
     * completion broadcast arrives. Written from the main thread and from IO.
     */
    private val pendingDownloads = ConcurrentHashMap<Long, Pair<UserAction, DownloadState>>()
    /**
     * Each value posted here is a copy made by toMap, so observers never see the live concurrent
     * map.
     */
    private val mutableDownloadStates = MutableLiveData<Map<Long, Pair<UserAction, DownloadState>>>()
    val downloadStates: LiveData<Map<Long, Pair<UserAction, DownloadState>>> get() = mutableDownloadStates
    /** The write of each started download's id into its row, which checkDownloadStatus waits for. */
    private val downloadIdWrites = ConcurrentHashMap<Long, Job>()

    /**
     * Taken from the application instance, not from the constructor context.
     */
    private var downloadManager = BaseApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    private var downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A broadcast without the extra gives -1, which checkDownloadStatus turns away with
            // its id > -1 check.
            val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) ?: -1
            Log.d("appdebug", "onReceive: $id")
            // Moved to IO because the status check reads the database and may copy a whole file;
            // the receiver's context is used for the content resolver and the toast.
            viewModelScope.launch(Dispatchers.IO) {
                checkDownloadStatus(id, context)
            }
        }
    }

    /**
     * Registered on appContext and removed in onCleared on that same context; from API 33 the
     * overload taking an export flag is used.
     */
    init {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED)
        } else {
            appContext.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
    }

    override fun onCleared() {
        super.onCleared()
        appContext.unregisterReceiver(downloadReceiver)
    }

    /**
     * True only when the DAO returns a row for this download id; false when none matches or there
     * is no repository.
     */
    private suspend fun isRingtoneSaved(id: Long): Boolean {
        return withContext(Dispatchers.IO) {
            repository?.queryByDownloadId(id)?.let {
                true
            } ?: run {
                false
            }
        }
    }

    private suspend fun checkDownloadStatus(id: Long, context: Context?) {
        // Only ids for which isRingtoneSaved finds a row are handled; startDownload writes the
        // download id into the ringtone's row; a download that completes first waits for that write.
        downloadIdWrites.remove(id)?.join()
        // Ids of downloads not started through startDownload have no row carrying that id, so they
        // are ignored here.
        if (id > -1 && isRingtoneSaved(id)) {
            val query = DownloadManager.Query()
            query.setFilterById(id)
            // use closes the cursor; a null cursor or an id no longer known to DownloadManager
            // skips all handling.
            downloadManager.query(query)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    Log.d("appdebug", "Found this download in queue")

                    val downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    when (downloadStatus) {
                        // Pending, running and paused all count as LOADING, and only ids already
                        // in pendingDownloads are updated.
                        DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED -> {
                            Log.d("appdebug", "Status - $downloadStatus (in progress)")
                            pendingDownloads[id]?.let { recordDownload(id, it.first, DownloadState.LOADING) }
                        }
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            Log.d("appdebug", "Status - successful")
                            // The state goes back to IDLE before the copy, then the row is read
                            // again to get the ringtone to copy.
                            pendingDownloads[id]?.let { savedDownload ->
                                recordDownload(id, savedDownload.first, DownloadState.IDLE)
                                repository?.queryByDownloadId(id)?.let { ringtone ->
                                    val uri = downloadManager.getUriForDownloadedFile(id)
                                    val stream = context?.contentResolver?.openInputStream(uri)
                                    // The stream can be null here; saveRingtoneStream reports that
                                    // through onError instead of copying.
                                    stream.use {
                                        // Passing the DownloadManager uri lets saveRingtoneStream
                                        // delete the downloaded copy once the ringtone is stored.
                                        saveRingtoneStream(it, uri, savedDownload.first, ringtone)
                                        // Toasts must be shown on the main thread, while this code
                                        // runs on IO.
                                        withContext(Dispatchers.Main) {
                                            Toast.makeText(context,ringtone.fileName.plus(" - ").plus(context?.resources?.getString(R.string.ringtone_is_downloaded)),Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                            }
                        }
                        DownloadManager.STATUS_FAILED -> {
                            onError(Exception("DownloadManager.STATUS_FAILED"))
                            // A failed download is reported, then its entry is reset to IDLE so
                            // observers stop showing progress.
                            pendingDownloads[id]?.let { recordDownload(id, it.first, DownloadState.IDLE) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Overwrites the entry for this id and posts a snapshot of every entry; postValue may run on
     * any thread, and several posts before the main thread runs can merge into the last one.
     */
    private fun recordDownload(id: Long, action: UserAction, state: DownloadState){
        pendingDownloads[id] = Pair(action, state)
        mutableDownloadStates.postValue(pendingDownloads.toMap())
    }

    /**
     * The folder follows the action, e.g. ALARM or TIMER go to Alarms, and actions not listed go
     * to Music.
     */
    fun saveRingtoneStream(inputStream: InputStream?, uri: Uri?, requestedAction: UserAction, ringtone: Ringtone) {
        val context = contextRef.get() ?: appContext
        val fileName = downloadFileName(ringtone)
        val fileExtension = downloadFileExtension(ringtone)
        val path = when (requestedAction) {
            UserAction.RINGTONE, UserAction.CONTACT_RINGTONE -> {
                Environment.DIRECTORY_RINGTONES
            }
            UserAction.NOTIFICATION -> {
                Environment.DIRECTORY_NOTIFICATIONS
            }
            UserAction.ALARM, UserAction.TIMER -> {
                Environment.DIRECTORY_ALARMS
            }
            else -> {
                Environment.DIRECTORY_MUSIC
            }
        }

        try {
            if (inputStream == null) {
                throw Exception("input stream is null")
            }
            // Below Q the file is written directly into a subfolder named after the package inside
            // the public folder, replacing any file with the same name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val folder = File(Environment.getExternalStoragePublicDirectory(path), context.packageName)
                folder.mkdirs()
                val file = File(folder, "/$fileName.$fileExtension")
                if (file.exists()) {
                    file.delete()
                }
                FileOutputStream(file).use { output ->
                    inputStream.copyTo(output)
                }
                // The library entry is made by MediaHelper, which calls
                // onRingtoneAddedToLibrarySuccess with the new uri or passes its error to onError.
                MediaHelper.addRingtoneToLibrary(file.path, ringtone, context, requestedAction, ::onRingtoneAddedToLibrarySuccess) { error ->
                    onError(error)
                }
            } else {
                // From Q the copy goes through MediaStore; an existing entry with the same
                // relative path and name is deleted first, so the insert does not add a second
                // one.
                val resolver = context.contentResolver
                MediaHelper.findExistingRingtoneUri(
                    "$path/${context.packageName}",
                    "$fileName.$fileExtension",
                    BaseApplication.getInstance())?.let { existingSongUri ->
                    MediaHelper.deleteMediaRecord(existingSongUri, context)
                }
                // All four audio flags are set for every action, so one stored file is listed as
                // ringtone, notification, alarm and music.
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.TITLE, fileName)
                    put(MediaStore.Audio.Media.IS_RINGTONE, true)
                    put(MediaStore.Audio.Media.IS_NOTIFICATION, true)
                    put(MediaStore.Audio.Media.IS_ALARM, true)
                    put(MediaStore.Audio.Media.IS_MUSIC, true)
                    // An extension MimeTypeMap does not know yields a null MIME type.
                    put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension))
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "$path/${context.packageName}")
                }
                // Mode "rwt" opens the new entry for writing and truncates it.
                resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)?.let { newUri ->
                    context.contentResolver?.openOutputStream(newUri, "rwt")?.let { os ->
                        os.use { output ->
                            inputStream.copyTo(output)
                            // The uri is applied only after the copy has finished, still inside
                            // use.
                            applyRingtoneUri(newUri, requestedAction, ringtone)
                        }
                    } ?: throw Exception("SDK >= 29 - output stream is null")
                } ?: throw Exception("SDK >= 29 - uri is null")
            }
            // uri is null when copying from a content uri, so only DownloadManager's file is
            // deleted; a failed delete is ignored.
            uri?.let { downloadedFileUri ->
                try {
                    context.contentResolver.delete(downloadedFileUri, null, null)
                } catch (e: Exception) { }
            }
        } catch (e: Exception) {
            // Any failure above, including a null stream or insert result, ends here, wrapped with
            // the original message.
            onError(Exception("Exception in copy ringtone, message is: ${e.message}"))
        }
    }

    /**
     * Stores the uri in the field for the action, e.g. TIMER sets locationFileSystemAlarm; other
     * actions change no field.
     */
    private fun applyRingtoneUri(newUri: Uri, requestedAction: UserAction, ringtone: Ringtone){
        when (requestedAction) {
            UserAction.RINGTONE, UserAction.CONTACT_RINGTONE -> {
                ringtone.locationFileSystemRingtone = newUri.toString()
            }
            UserAction.NOTIFICATION -> {
                ringtone.locationFileSystemNotification = newUri.toString()
            }
            UserAction.ALARM, UserAction.TIMER -> {
                ringtone.locationFileSystemAlarm = newUri.toString()
            }
            UserAction.EDIT_RINGTONE, UserAction.WIDGET -> {
                ringtone.locationFileSystem = newUri.toString()
            }
            else -> {}
        }
        // The row is written back only while the shared view model reports its ringtones as not
        // loaded.
        viewModelScope.launch(Dispatchers.IO) {
            if (!sharedViewModel.isRingtonesLoaded) {
                repository?.updateAll(arrayOf(ringtone))
            }
            // When this ringtone is the selected one, the updated object is selected again on the
            // main thread, and on the options screen the action is dispatched again if contextRef
            // still holds a MainActivity.
            if(sharedViewModel.selectedRingtone.value?.id == ringtone.id){
                withContext(Dispatchers.Main) {
                    sharedViewModel.selectRingtone(ringtone)
                    if(sharedViewModel.appNavController?.currentDestination?.route == "RINGTONE_OPTIONS"){
                        (contextRef.get() as? MainActivity)?.dispatchUserAction(requestedAction)
                    }
                }
            }
        }
    }

    /**
     * Matches the success callback shape MediaHelper expects and forwards to applyRingtoneUri.
     */
    private fun onRingtoneAddedToLibrarySuccess(newUri: Uri, requestedAction: UserAction, ringtone: Ringtone){
        applyRingtoneUri(newUri, requestedAction, ringtone)
    }

    /**
     * Both separators become underscores, e.g. "a/b\c" gives "a_b_c", so the name cannot point
     * into another folder.
     */
    private fun stripPathSeparators(value: String): String {
        return value.replace('/', '_').replace('\\', '_')
    }

    /** The name is cut to 100 characters before separators are replaced. */
    private fun downloadFileName(ringtone: Ringtone) = stripPathSeparators(ringtone.fileName.take(100))

    /**
     * The extension is taken after the last dot of the URL's last path segment, with "mp3" when
     * there is none, e.g. ".../tone.ogg?v=2" gives "ogg".
     */
    private fun downloadFileExtension(ringtone: Ringtone) =
        stripPathSeparators(Uri.parse(ringtone.locationOriginal).lastPathSegment.orEmpty().substringAfterLast(".", "mp3"))

    /**
     * With a uri the copy runs at once on the calling thread; without one a DownloadManager
     * request is enqueued.
     */
    fun startDownload(uri: Uri? = null, requestedAction: UserAction, ringtone: Ringtone){
        val context = BaseApplication.getInstance()
        // saveRingtoneStream takes the same name and extension from the ringtone it copies.
        val fileName = downloadFileName(ringtone)
        val fileExtension = downloadFileExtension(ringtone)

        if(uri != null){
            // A content uri is copied directly instead of being downloaded
            Log.d("appdebug", "Downloading ringtone${ringtone.fileName} from $uri")

            // The source uri is not passed on, so the user's file is never deleted after the copy.
            context.contentResolver.openInputStream(uri).use {
                saveRingtoneStream(it, null, requestedAction, ringtone)
            }
            return
        }

        Log.d("appdebug", "Downloading ringtone $fileName.$fileExtension from ${ringtone.locationOriginal}")

        // An empty URL is reported as an error and nothing is enqueued.
        if(ringtone.locationOriginal != ""){
            try {
                val request = DownloadManager.Request(Uri.parse(ringtone.locationOriginal))
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setTitle(ringtone.fileName)
                // DownloadManager saves into Downloads under the same name and extension that the
                // later copy uses.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/$fileName.$fileExtension")
                val downloadId = downloadManager.enqueue(request)
                ringtone.downloadId = downloadId
                // The row write is kept as a Job so a completion broadcast that arrives first can
                // join it before looking up the row.
                downloadIdWrites[downloadId] = viewModelScope.launch(Dispatchers.IO) {
                    repository?.updateAll(arrayOf(ringtone))
                }
                // The id becomes known only after enqueue, so the LOADING entry is recorded here,
                // keyed by it.
                recordDownload(downloadId, requestedAction, DownloadState.LOADING)
                Log.d("appdebug", "Request was sent with download ID " + ringtone.downloadId)
            } catch (e: Exception) {
                onError(e)
            }
        } else {
            onError(Exception("No download url provided"))
        }
    }

}
