/*
 * Hosts the ringtone app's Compose screen and carries out the actions a user picks for the
 * selected ringtone: setting it as phone, notification or alarm sound, assigning it to a contact,
 * scheduling a timed playback, opening the editor, or toggling it as a favourite. The selected
 * ringtone lives in SharedRingtoneViewModel and is read from selectedRingtone each time an action
 * runs. handleUserAction first calls ensureRingtoneAvailable, which either lets the action's own
 * permission request go ahead or hands the ringtone to setRingtoneFromUri. Permission requests go
 * to helpers in the permission package, and onActivityResult and onRequestPermissionsResult
 * forward results to them. The set* methods report failures through showError and successes
 * through showSuccessMessage, which may later open the rate dialog.
 */
package com.lannolin.bestringtonesfreedownload

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.OpenableColumns
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.lannolin.bestringtonesfreedownload.data.RingtonesDB
import com.lannolin.bestringtonesfreedownload.data.fileExists
import com.lannolin.bestringtonesfreedownload.data.hasAnyLocation

import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.ads.AdManager
import app.model.Ringtone
import app.model.RingtoneDao
import app.permission.UserAction
import permission.continueAfterSettingsResult
import permission.onPermissionsResult
import permission.requestContactsPermission
import permission.requestContactsWriteForIntent
import permission.requestMediaAudioPermission
import permission.requestStoragePermission
import permission.requestWriteSettingsForAlarm
import permission.requestWriteSettingsForPhoneRingtone
import permission.requestWriteSettingsForNotification
import permission.saveRingtoneWithPermission
import permission.setRingtoneFromUri
import app.theme.AppTheme
import app.ringtone.AppPrefs
import app.ringtone.MediaHelper
import app.ringtone.download.RingtoneDownloadViewModel
import app.ringtone.download.RingtoneViewModelFactory
import app.ringtone.download.SharedRingtoneViewModel

import permissions.dispatcher.PermissionRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.io.File
import java.io.FileOutputStream
import java.util.Date

import kotlin.system.exitProcess

/**
 * The viewModel, ringtoneDao and filePickerLauncher fields are created when the activity object is
 * constructed, while downloadViewModel is assigned only in onCreate.
 */
class MainActivity : ComponentActivity() {

    /**
     * Holds the state this activity shares with the Compose UI: selectedRingtone, appNavController
     * and isRingtonesLoaded are all read through it.
     */
    val viewModel : SharedRingtoneViewModel by viewModels {
        SavedStateViewModelFactory(application, this)
    }

    /**
     * Looked up once at construction through the application instance, which is usable at
     * field-initialisation time before the activity's own context is attached. It is nullable:
     * when getDatabase returns null, the favourite DAO update is skipped and the download factory
     * receives null.
     */
    val ringtoneDao: RingtoneDao? = RingtonesDB.getDatabase(
        BaseApplication.getInstance())?.getRingtoneDao()

    /**
     * Registered in a field initializer so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires. The callback receives null when the user backs
     * out of the picker, and then does nothing.
     */
    private val filePickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            try {
                // Copy selected file to app's internal storage
                val file = File(filesDir, "user_uploaded_file.mp3")
                contentResolver.openInputStream(it)?.use { input -> FileOutputStream(file).use { input.copyTo(it) } }


                // For a picked file shown as "beep.mp3" this yields "beep".
                val getDisplayName = getDisplayName(uri)

                // Both locations point to the same internal copy, so code reading either field
                // finds the uploaded file.
                val uploadedRingtone = Ringtone(
                    fileName = getDisplayName,
                    locationOriginal = Uri.fromFile(file).toString(),
                    locationFileSystem = Uri.fromFile(file).toString()
                )
                saveRingtoneWithPermission(this, uploadedRingtone)


            }catch (e: Exception){
                showError(e)
            }
        }
    }

    private lateinit var downloadViewModel: RingtoneDownloadViewModel

    /**
     * Clears the rate-dialog-shown flag before ending the process, so canShowRateDialog can return
     * true again next session unless the app has been rated.
     */
    private fun exitFromApp() {
        AppPrefs.clearRateShowed()
        exitProcess(0)
    }


    /**
     * Reads OpenableColumns.DISPLAY_NAME from the picked content and drops the last extension:
     * "my.song.mp3" becomes "my.song", and a name without a dot comes back whole. Returns
     * "TopMobileRingtone" when the query yields no cursor or when reading the column throws, for
     * example on an empty cursor where moveToFirst fails.
     */
    private fun getDisplayName(uri: Uri): String {
        return contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            try {
                cursor.moveToFirst()
                val displayNameWithExtension = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                // Remove the file extension
                displayNameWithExtension.substringBeforeLast('.')
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                "TopMobileRingtone"
            } finally {
                cursor.close()
            }
        } ?: "TopMobileRingtone"
    }

    /**
     * Passed to RingtoneApp as the floating button handler; Android 13 (TIRAMISU) and later go
     * through the media-audio permission request, earlier versions through the storage one.
     */
    private fun onFABClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestMediaAudioPermission(this)
        } else {
            requestStoragePermission(this)
        }
    }



    /**
     * Both picker entry points launch the same launcher with the MP3 MIME type, so the result
     * always arrives in the filePickerLauncher callback.
     */
    fun pickAudioFile() {
        filePickerLauncher.launch("audio/mpeg") // Open file picker for audio files
    }

    fun openAudioPicker() {
        filePickerLauncher.launch("audio/mpeg") // Open file picker for audio files
    }

    /**
     * Opens the system contact chooser; the picked contact returns through onActivityResult with
     * request code 1001, which passes the result Intent to requestContactsWriteForIntent. If no
     * app can handle the pick intent, the error path runs instead.
     */
    fun pickContact() {
        Intent(Intent.ACTION_PICK).apply {
            type = ContactsContract.Contacts.CONTENT_TYPE
            try {
                startActivityForResult(this, 1001)
            } catch (e: ActivityNotFoundException) {
                showError(e)
            }
        }
    }

    /**
     * Routes an action straight to its permission request or dialog without the availability check
     * that handleUserAction performs first; onActivityResult uses it to reopen the timer dialog.
     * NONE and FAVORITE do nothing here.
     */
    fun dispatchUserAction(userActionStarted: UserAction) {
        when (userActionStarted) {
            UserAction.RINGTONE -> {
                requestWriteSettingsForPhoneRingtone(this)
            }
            UserAction.CONTACT_RINGTONE -> {
                requestContactsPermission(this)
            }
            UserAction.NOTIFICATION -> {
                requestWriteSettingsForNotification(this)
            }
            UserAction.ALARM -> {
                requestWriteSettingsForAlarm(this)
            }
            UserAction.TIMER -> {
                viewModel.appNavController?.navigate("SET_TIMER_DIALOG")
            }
            UserAction.WIDGET -> {
                viewModel.appNavController?.navigate("WIDGET_DIALOG")
            }
            UserAction.EDIT_RINGTONE -> {
                // Requires a selected ringtone whose locationFileSystem and locationOriginal are
                // set, or the !! assertions throw. Only the name and those two locations are
                // carried into the new Ringtone, with "MP3 Ringtones" as the name fallback.
                openRingtoneEditor(
                    Ringtone(
                        fileName = viewModel.selectedRingtone.value?.fileName ?: "MP3 Ringtones",
                        locationFileSystem = viewModel.selectedRingtone.value!!.locationFileSystem!!,
                        locationOriginal = viewModel.selectedRingtone.value!!.locationOriginal!!
                    ))
            }
            UserAction.NONE -> {

            }
            UserAction.FAVORITE -> {

            }
        }
    }

    /**
     * Applies the alarm-specific copy (locationFileSystemAlarm) as the system default alarm sound.
     * setActualDefaultRingtoneUri needs the write-settings permission; any exception is reported
     * through showError and no success toast appears.
     */
    fun setAlarmRingtone() {
        val context = BaseApplication.getInstance()
        try {
            val ringtoneUri = Uri.parse(viewModel.selectedRingtone.value?.locationFileSystemAlarm)

            if (ringtoneUri == null){ throw Exception("ringtoneUri is null")}

            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, ringtoneUri)

            showSuccessMessage(UserAction.ALARM)
        }catch (e: Exception){
            showError(e)
        }
    }

    /**
     * Same flow as setAlarmRingtone, but with the notification-specific copy and the
     * TYPE_NOTIFICATION slot.
     */
    fun setNotificationRingtone() {
        val context = BaseApplication.getInstance()
        try {
            val ringtoneUri = Uri.parse(viewModel.selectedRingtone.value?.locationFileSystemNotification)

            if (ringtoneUri == null){ throw Exception("ringtoneUri is null")}

            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, ringtoneUri)

            showSuccessMessage(UserAction.NOTIFICATION)
        }catch (e: Exception){
            showError(e)
        }
    }

    /**
     * Checks the ringtone-specific location before parsing, so a missing location is reported with
     * its raw value in the exception message.
     */
    fun setPhoneRingtone() {
        val ringtoneLocation = viewModel.selectedRingtone.value?.locationFileSystemRingtone
        val ringtoneUri = ringtoneLocation?.let { Uri.parse(it) }
        if (ringtoneUri != null){
            try {
                RingtoneManager.setActualDefaultRingtoneUri(BaseApplication.getInstance(), RingtoneManager.TYPE_RINGTONE, ringtoneUri)
                showSuccessMessage(UserAction.RINGTONE)
            }catch (e: Exception){
                showError(e)
            }
        }else showError(Exception("ringtoneUri was null, ringtone location filesystem: $ringtoneLocation"))
    }

    /**
     * Schedules a one-shot broadcast to MediaPlayerReceiver carrying the alarm copy of the
     * selected ringtone, fired after the given delay. On Android 12 (S) and later, exact alarms
     * need the user's permission: without it a snackbar offers the settings screen, opened with
     * request code 1002, and the method returns without scheduling.
     */
    fun scheduleTimer(afterNoOfSeconds: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!MediaHelper.getAlarmManager(this).canScheduleExactAlarms()) {
                //alarm scheduling permission required for newer apis
                MediaHelper.showSnackbar(R.string.permission_storage_denied, this) {
                    startActivityForResult(
                        Intent(
                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:$packageName")
                        ), 1002)
                }
                return
            }
        }

        val location = viewModel.selectedRingtone.value?.locationFileSystemAlarm
        // A delay of zero is accepted; a negative delay or a missing or empty alarm location goes
        // to showError.
        if (afterNoOfSeconds > -1 && !(location.isNullOrEmpty() || location == null)) {

            Log.d("appdebug", "Start timer in $afterNoOfSeconds sec")

            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

            //intent is used to communicate with the BroadcastReceiver
            val intent = Intent(this@MainActivity, MediaPlayerReceiver::class.java)
            // The action and the fixed request code 200 give every scheduled timer the same
            // PendingIntent identity; FLAG_UPDATE_CURRENT replaces the stored extra, and setExact
            // with a matching PendingIntent cancels the earlier alarm, so only the latest timer
            // stays pending.
            intent.action = "actionPlayTimer"
            intent.putExtra("extraRingtoneUri", location)

            // Wall-clock trigger time to match RTC_WAKEUP: with afterNoOfSeconds = 30 and a
            // current time of 1,000,000 ms this gives 1,030,000 ms.
            val timeInMillis: Long = System.currentTimeMillis() + afterNoOfSeconds * 1000

            // Use the appropriate mutability flag based on Android version
            val pendingIntent =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Android 12 or higher requires an explicit mutability flag
                    PendingIntent.getBroadcast(
                        this,
                        200,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                } else {
                    // Older versions, use FLAG_UPDATE_CURRENT without mutability
                    PendingIntent.getBroadcast(
                        this,
                        200,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }

            // Set exact alarm for precise timing
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                timeInMillis,
                pendingIntent
            )

            Log.d("appdebug", "Setup exact alarm on ${Date(timeInMillis)}")
            showSuccessMessage(UserAction.TIMER)
        } else showError(Exception("location is empty or null"))
    }

    /**
     * Writes the selected ringtone's ringtone-specific copy into the CUSTOM_RINGTONE column of the
     * picked contact. The contact URI comes from the pick result; the query only confirms the row
     * exists before the update, and an update count of zero is treated as failure. A null Intent,
     * a null URI, an empty cursor and a zero count all end in showError.
     */
    fun setContactRingtone(contactData: Intent?) {
        val context = BaseApplication.getInstance()
        try {
            if (contactData == null) throw Exception("contactData is null")

            val contactUri: Uri? = contactData.data
            if (contactUri == null) throw Exception("contactData.data is null")

            context.contentResolver.query(contactUri, null, null, null, null).use { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    val ringtoneUri = Uri.parse(viewModel.selectedRingtone.value?.locationFileSystemRingtone)

                    if (ringtoneUri == null) throw Exception("ringtoneUri is null")

                    val values = ContentValues().apply {
                        put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString())
                    }
                    val numberOfContactsAffected = context.contentResolver.update(contactUri, values, null, null)
                    Log.d("appdebug", "$numberOfContactsAffected contacts were updated")
                    if (numberOfContactsAffected > 0) showSuccessMessage(UserAction.CONTACT_RINGTONE)
                    else throw Exception("Updated count <= 0")
                } else throw Exception("cursor is empty")
            }
        }catch (e: Exception) {
            showError(e)
        }
    }

    /**
     * A local URI takes precedence and skips the network check; otherwise a download starts only
     * when a network is connected, and the user gets a toast if not.
     */
    fun handleDownloadRequest(fromLocalUri: Uri?, userActionStarted: UserAction, ringtone: Ringtone) {
        if (fromLocalUri != null) {
            downloadViewModel.startDownload(fromLocalUri, userActionStarted, ringtone)
            return
        }
        if (MediaHelper.isNetworkConnected(this)) {
            downloadViewModel.startDownload(requestedAction = userActionStarted, ringtone = ringtone)
            return
        }
        MediaHelper.showToast(this, getString(R.string.checkinternet))
    }


    /**
     * ALARM gets its own message; every other action shows the generic completion text. About 2.1
     * seconds later, on the main thread, the rate dialog opens if it has not been shown and the
     * app has not been rated, and the shown flag is saved so later successes skip it.
     */
    private fun showSuccessMessage(userActionStarted: UserAction){
        Toast.makeText(
            this,
            if (userActionStarted == UserAction.ALARM)
                resources.getString(R.string.sound_added_to_alarm_list) else resources.getString(R.string.complete),
            Toast.LENGTH_SHORT
        ).show()

        lifecycleScope.launch(Dispatchers.Main) {
            delay(2100)
            // Show rate dialog if needed
            if (canShowRateDialog()) {
                viewModel.appNavController?.navigate("RATE_DIALOG")
                AppPrefs.setRateShowed()
            }
        }
    }

    private fun canShowRateDialog(): Boolean {
        return !AppPrefs.isRateShowed() && !AppPrefs.isAppRated()
    }


    /**
     * Both locations must be non-blank; the ringtone is saved to AppPrefs before navigating to the
     * EDIT_RINGTONE route, while a blank location takes the error path with no navigation.
     */
    fun openRingtoneEditor(ringtone: Ringtone) {
        if (ringtone.locationFileSystem.isNotBlank() && ringtone.locationOriginal.isNotBlank())
        {
            AppPrefs.setSelectedRingtone(ringtone)
            viewModel.appNavController?.navigate("EDIT_RINGTONE")
        } else showError(Exception("locationFileSystem or locationOriginal is blank!"))
    }


    /**
     * continueAfterSettingsResult sees every result first, whatever its code. Code 1001 is the
     * contact pick from pickContact and proceeds only on RESULT_OK; code 1002 is the exact-alarm
     * settings screen from scheduleTimer, and once the permission is granted the timer dialog
     * reopens regardless of resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        continueAfterSettingsResult(this, requestCode)
        if (requestCode == 1001  && resultCode == RESULT_OK) {
            requestContactsWriteForIntent(this, data)
        }else if (requestCode == 1002) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (MediaHelper.getAlarmManager(this).canScheduleExactAlarms()) {
                    dispatchUserAction(UserAction.TIMER)
                }
            }
        }


    }

    /**
     * enableEdgeToEdge is called before super.onCreate. The download view model is built from the
     * shared view model and the DAO, then both view models and the exit and button callbacks are
     * handed to the Compose tree; ad setup starts after the content is set, with an empty
     * completion callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        val factory = RingtoneViewModelFactory(this, viewModel, ringtoneDao)
        // downloadViewModel is lateinit. Calling handleDownloadRequest before this line throws.
        downloadViewModel = ViewModelProvider(this, factory).get(RingtoneDownloadViewModel::class.java)

        setContent {
            AppTheme {
                RingtoneApp(
                    this@MainActivity,
                    this@MainActivity::exitFromApp,
                    viewModel,
                    downloadViewModel,
                    this@MainActivity::onFABClick
                )
            }
        }

        AdManager.initialize(this) {}
        AdManager.loadRewarded(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the raw grant results to the permission package's handler with this activity as
        // the target.
        onPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * These five rationale handlers are identical: each shows the storage-rationale snackbar and
     * passes a callback that calls proceed() on the pending PermissionRequest.
     */
    fun requestStorageAccess(request: PermissionRequest) {
            MediaHelper.showSnackbar(R.string.permission_storage_rationale, this) {
                request.proceed() }
    }
    fun requestAudioAccess(request: PermissionRequest) {
        MediaHelper.showSnackbar(R.string.permission_storage_rationale, this) {
            request.proceed() }
    }
    fun requestMediaAccess(request: PermissionRequest) {
            MediaHelper.showSnackbar(R.string.permission_storage_rationale, this) {
                request.proceed() }
    }
    fun requestFileAccess(request: PermissionRequest) {
        MediaHelper.showSnackbar(R.string.permission_storage_rationale, this) {
            request.proceed() }
    }
    fun requestReadAccess(request: PermissionRequest) {
            MediaHelper.showSnackbar(R.string.permission_storage_rationale, this) {
                request.proceed() }

    }

    /**
     * Entry point for actions chosen on the selected ringtone. For every action except NONE and
     * FAVORITE, the action's own step runs only when ensureRingtoneAvailable returns true; on
     * false that check has already handed the work to setRingtoneFromUri. Each of those branches
     * asserts with !! that a ringtone is selected.
     */
    fun handleUserAction(userActionStarted: UserAction){
        when (userActionStarted) {
            UserAction.RINGTONE -> {
                if (ensureRingtoneAvailable(userActionStarted, viewModel.selectedRingtone.value!!)){
                    requestWriteSettingsForPhoneRingtone(this)
                }
            }
            UserAction.CONTACT_RINGTONE -> {
                if (ensureRingtoneAvailable(userActionStarted, viewModel.selectedRingtone.value!!))
                {requestContactsPermission(this)}
            }
            UserAction.NOTIFICATION -> {
                if (ensureRingtoneAvailable(userActionStarted, viewModel.selectedRingtone.value!!))
                {requestWriteSettingsForNotification(this)}
            }
            UserAction.ALARM -> {
                if (ensureRingtoneAvailable(userActionStarted, viewModel.selectedRingtone.value!!))
                {requestWriteSettingsForAlarm(this)}
            }
            UserAction.TIMER -> {
                if (ensureRingtoneAvailable(userActionStarted, viewModel.selectedRingtone.value!!))
                {viewModel.appNavController?.navigate("SET_TIMER_DIALOG")}
            }
            UserAction.WIDGET -> {
                if (ensureRingtoneAvailable(userActionStarted, viewModel.selectedRingtone.value!!))
                {viewModel.appNavController?.navigate("WIDGET_DIALOG")}
            }
            UserAction.EDIT_RINGTONE -> {
                if (ensureRingtoneAvailable(userActionStarted, viewModel.selectedRingtone.value!!))
                {
                    openRingtoneEditor(
                        Ringtone(
                            fileName = viewModel.selectedRingtone.value?.fileName ?: "MP3 Ringtones",
                            locationFileSystem = viewModel.selectedRingtone.value!!.locationFileSystem!!,
                            locationOriginal = viewModel.selectedRingtone.value!!.locationOriginal!!
                        )
                    )
                }
            }
            UserAction.NONE -> {

            }
            UserAction.FAVORITE -> {
                // Runs on the IO dispatcher so the DAO write stays off the main thread, and
                // postValue delivers the toggled copy back to observers on the main thread. Does
                // nothing when no ringtone is selected.
                lifecycleScope.launch(Dispatchers.IO) {
                    val selected = viewModel.selectedRingtone.value
                    selected?.let {
                        val updated = it.copy(isFavorite = !it.isFavorite)
                        ringtoneDao?.updateAll(arrayOf(updated))
                        viewModel._selectedRingtone.postValue(updated)
                    }
                }
            }
        }
    }

    /**
     * Returns true when the caller may go on with its own permission request, and false once the
     * ringtone has already been passed to setRingtoneFromUri. In order: if ringtones are loaded
     * and the general copy exists, that copy is used; a ringtone with no location at all goes
     * through with a null URI; otherwise true comes back only when the action-specific copy
     * exists.
     */
    private fun ensureRingtoneAvailable(
        userActionStarted: UserAction,
        ringtone: Ringtone
    ): Boolean {
        if (viewModel.isRingtonesLoaded &&
            ringtone.fileExists(Uri.parse(ringtone.locationFileSystem))
        ){
            setRingtoneFromUri(
                this,
                Uri.parse(ringtone.locationFileSystem),
                userActionStarted,
                ringtone
            )
            return false
        }

        if (!ringtone.hasAnyLocation()) {
            setRingtoneFromUri(this, null, userActionStarted, ringtone)
            return false
        }

        // Maps each action to the copy it needs. Example: NOTIFICATION with no notification copy
        // but an existing ringtone copy gets past the return below, and the ringtone copy goes to
        // setRingtoneFromUri. NONE and FAVORITE always count as needing a download.
        val needsDownload = when (userActionStarted) {
            UserAction.RINGTONE,
            UserAction.CONTACT_RINGTONE -> {
                !ringtone.fileExists(Uri.parse(ringtone.locationFileSystemRingtone))
            }
            UserAction.NOTIFICATION ->
                !ringtone.fileExists(Uri.parse(ringtone.locationFileSystemNotification))
            UserAction.ALARM,
            UserAction.TIMER ->
                !ringtone.fileExists(Uri.parse(ringtone.locationFileSystemAlarm))
            UserAction.WIDGET,
            UserAction.EDIT_RINGTONE ->
                !ringtone.fileExists(Uri.parse(ringtone.locationFileSystem))
            UserAction.NONE,
            UserAction.FAVORITE -> true
        }

        if (!needsDownload) {
            return true
        }

        // Fall back to any other copy that already exists locally
        if (ringtone.fileExists(Uri.parse(ringtone.locationFileSystemRingtone))) {
            // The fallbacks run ringtone, alarm, notification, then the general copy, and the
            // first existing file is used even if it belongs to a different action.
            setRingtoneFromUri(
                this,
                Uri.parse(ringtone.locationFileSystemRingtone),
                userActionStarted,
                ringtone
            )
            return false
        }

        if (ringtone.fileExists(Uri.parse(ringtone.locationFileSystemAlarm))) {
            setRingtoneFromUri(
                this,
                Uri.parse(ringtone.locationFileSystemAlarm),
                userActionStarted,
                ringtone
            )
            return false
        }

        if (ringtone.fileExists(Uri.parse(ringtone.locationFileSystemNotification))) {
            setRingtoneFromUri(
                this,
                Uri.parse(ringtone.locationFileSystemNotification),
                userActionStarted,
                ringtone
            )
            return false
        }

        if (ringtone.fileExists(Uri.parse(ringtone.locationFileSystem))) {
            setRingtoneFromUri(
                this,
                Uri.parse(ringtone.locationFileSystem),
                userActionStarted,
                ringtone
            )
            return false
        }

        // No local copy exists, so setRingtoneFromUri gets a null URI, and false still stops the
        // caller's own step.
        setRingtoneFromUri(this, null, userActionStarted, ringtone)
        return false
    }

    /**
     * Can be called from any thread, because the work is posted to the main dispatcher through
     * lifecycleScope; nothing runs once the lifecycle is destroyed. Prints the stack trace, shows
     * the generic error toast and records the exception in Crashlytics.
     */
    fun showError(exception: Throwable) {
        lifecycleScope.launch(Dispatchers.Main) {
            exception.printStackTrace()
            Toast.makeText(this@MainActivity, resources.getString(R.string.error_msg), Toast.LENGTH_SHORT).show()
            FirebaseCrashlytics.getInstance().recordException(exception)

        }
    }

    /**
     * The twelve show* methods here all show the same permission_storage_denied snackbar.
     */
    fun showStoragePermissionDenied() { MediaHelper.showSnackbar(R.string.permission_storage_denied, this) }
    fun showStorageDeniedNotice() { MediaHelper.showSnackbar(R.string.permission_storage_denied, this) }
    fun showStorageWarning() { MediaHelper.showSnackbar(R.string.permission_storage_denied, this) }
    fun showStorageError() { MediaHelper.showSnackbar(R.string.permission_storage_denied, this) }
    fun showStorageIssue() { MediaHelper.showSnackbar(R.string.permission_storage_denied, this) }
    fun showStorageProblem() { MediaHelper.showSnackbar(R.string.permission_storage_denied, this) }
    fun showStorageFailure() { MediaHelper.showSnackbar(R.string.permission_storage_denied, this) }
    fun showStorageAlert() { MediaHelper.showSnackbar(R.string.permission_storage_denied, this) }
    fun showStorageMessage() { MediaHelper.showSnackbar(R.string.permission_storage_denied, this) }
    fun showStorageInfo() { MediaHelper.showSnackbar(R.string.permission_storage_denied, this) }
    fun showWriteContactsDenied() { MediaHelper.showSnackbar(R.string.permission_storage_denied, this) }
    fun showWriteContactsNeverAskAgain() { MediaHelper.showSnackbar(R.string.permission_storage_denied, this) }


}
