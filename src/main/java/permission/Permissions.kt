/*
 * Gates ringtone, contact and audio-picking actions on MainActivity behind Android permissions.
 * Each request function runs the action at once if access is held, or else sends a request with a
 * fixed code: 0-4 and 8 for runtime dialogs, 5-7 for the write-settings screen.
 * onPermissionsResult and continueAfterSettingsResult match those codes to resume the action or
 * show a denial message. Actions that need saved arguments are parked in file-level pending fields
 * before their request and are cleared when the result arrives.
 */
package permission

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.lannolin.bestringtonesfreedownload.MainActivity
import app.model.Ringtone
import app.permission.ContactsRationale
import app.permission.IntentPermissionCallback
import app.permission.MediaAudioRationale
import app.permission.PermissionRingtoneCallback
import app.permission.RingtoneCallback
import app.permission.StorageRationale
import app.permission.UserAction
import runtimepermissions.PendingPermissionRequest
import runtimepermissions.PermissionHelper

/**
 * Code 0 checks writeStoragePermission and code 1 checks writeStoragePermissionLegacy, and both
 * name the same single permission.
 */
private val writeStoragePermission = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
private val writeStoragePermissionLegacy = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
private val readWriteStoragePermissions = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
private val readMediaAudioPermission = arrayOf("android.permission.READ_MEDIA_AUDIO")
private val readContactsPermission = arrayOf("android.permission.READ_CONTACTS")
/**
 * There is one WRITE_SETTINGS array per settings code (5, 6, 7), and each is checked alongside
 * Settings.System.canWrite.
 */
private val alarmWriteSettingsPermission = arrayOf("android.permission.WRITE_SETTINGS")
private val notificationWriteSettingsPermission = arrayOf("android.permission.WRITE_SETTINGS")
private val phoneRingtoneWriteSettingsPermission = arrayOf("android.permission.WRITE_SETTINGS")
private val writeContactsPermission = arrayOf("android.permission.WRITE_CONTACTS")

/**
 * Getters let the classes in app.permission request the same arrays that onPermissionsResult
 * checks later.
 */
fun getWriteStoragePermission(): Array<String> = writeStoragePermission
fun getWriteStoragePermissionLegacy(): Array<String> = writeStoragePermissionLegacy
fun getReadWriteStoragePermissions(): Array<String> = readWriteStoragePermissions
fun getReadMediaAudioPermission(): Array<String> = readMediaAudioPermission
fun getReadContactsPermission(): Array<String> = readContactsPermission
fun getWriteContactsPermission(): Array<String> = writeContactsPermission

// Actions waiting for the result of a runtime permission request
private var pendingUriCallback: PendingPermissionRequest? = null
/**
 * pendingUriCallback serves code 0, this field serves code 1 and pendingIntentCallback serves code
 * 8. Each holds only one action, so a new request of the same kind overwrites one still waiting.
 */
private var pendingRingtoneCallback: PendingPermissionRequest? = null
private var pendingIntentCallback: PendingPermissionRequest? = null

/**
 * Above API 28 (Build.VERSION_CODES.P) the download runs with no storage check. On older versions,
 * if access is missing, the arguments are parked before the request with code 0 so that
 * onPermissionsResult can grant them later.
 */
fun setRingtoneFromUri(activity: MainActivity, uri: Uri?, userActionStarted: UserAction, ringtone: Ringtone): Unit = with(activity) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { handleDownloadRequest(uri, userActionStarted, ringtone); return }
    if (PermissionHelper.hasPermissions(this, *writeStoragePermission)) { handleDownloadRequest(uri, userActionStarted, ringtone) }
    else { pendingUriCallback = PermissionRingtoneCallback(this, uri, userActionStarted, ringtone)
        // The rationale branch hands the parked callback to requestFileAccess, and the other
        // branch opens the system dialog directly.
        if (PermissionHelper.shouldShowRationale(this, *writeStoragePermission)) pendingUriCallback?.let { requestFileAccess(it) } else ActivityCompat.requestPermissions(this, writeStoragePermission, 0) }
}

/**
 * Follows the same flow as setRingtoneFromUri, but it opens the editor, parks a RingtoneCallback
 * and uses code 1.
 */
fun saveRingtoneWithPermission(activity: MainActivity, ringtone: Ringtone): Unit = with(activity) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { openRingtoneEditor(ringtone); return }
    if (PermissionHelper.hasPermissions(this, *writeStoragePermissionLegacy)) { openRingtoneEditor(ringtone) }
    else { pendingRingtoneCallback = RingtoneCallback(this, ringtone)
        if (PermissionHelper.shouldShowRationale(this, *writeStoragePermissionLegacy)) pendingRingtoneCallback?.let { requestFileAccess(it) } else ActivityCompat.requestPermissions(this, writeStoragePermissionLegacy, 1) }
}

// Request codes 5-7 come back from the system write-settings screen
fun continueAfterSettingsResult(activity: MainActivity, requestCode: Int): Unit = with(activity) {
    // If the user returns without granting access, nothing runs and no message is shown. Unknown
    // codes are ignored.
    when (requestCode) {
        5 -> if (PermissionHelper.hasPermissions(this, *alarmWriteSettingsPermission) || Settings.System.canWrite(this)) setAlarmRingtone()
        6 -> if (PermissionHelper.hasPermissions(this, *notificationWriteSettingsPermission) || Settings.System.canWrite(this)) setNotificationRingtone()
        7 -> if (PermissionHelper.hasPermissions(this, *phoneRingtoneWriteSettingsPermission) || Settings.System.canWrite(this)) setPhoneRingtone()
    }
}

/**
 * If any result is not granted, PermissionHelper.shouldShowRationale picks which of two messages
 * to show.
 */
fun onPermissionsResult(activity: MainActivity, requestCode: Int, grantResults: IntArray): Unit = with(activity) {
    when (requestCode) {
        0 -> {
            if (PermissionHelper.allGranted(*grantResults)) {
                pendingUriCallback?.grant()
            } else if (PermissionHelper.shouldShowRationale(this, *writeStoragePermission)) showStorageMessage() else showStorageError()
            // This runs after either branch, so a repeated code 0 result finds nothing to grant.
            pendingUriCallback = null
        }
        1 -> {
            if (PermissionHelper.allGranted(*grantResults)) {
                pendingRingtoneCallback?.grant()
            } else if (PermissionHelper.shouldShowRationale(this, *writeStoragePermissionLegacy)) showStorageMessage() else showStorageError()
            pendingRingtoneCallback = null
        }
        // Codes 2 to 4 keep no pending state. On success they call the same activity step that
        // their request function calls when access is already held.
        2 -> {
            if (PermissionHelper.allGranted(*grantResults)) {
                pickAudioFile()
            } else if (PermissionHelper.shouldShowRationale(this, *readWriteStoragePermissions)) showStorageAlert() else showStorageWarning()
        }
        3 -> {
            if (PermissionHelper.allGranted(*grantResults)) {
                openAudioPicker()
            } else if (PermissionHelper.shouldShowRationale(this, *readMediaAudioPermission)) showStorageFailure() else showStorageDeniedNotice()
        }
        4 -> {
            if (PermissionHelper.allGranted(*grantResults)) {
                pickContact()
            } else if (PermissionHelper.shouldShowRationale(this, *readContactsPermission)) showStorageProblem() else showStoragePermissionDenied()
        }
        8 -> {
            if (PermissionHelper.allGranted(*grantResults)) {
                pendingIntentCallback?.grant()
            } else if (PermissionHelper.shouldShowRationale(this, *writeContactsPermission)) showWriteContactsDenied() else showWriteContactsNeverAskAgain()
            pendingIntentCallback = null
        }
    }
}

/**
 * There is no SDK check here. If access is held the picker opens at once; otherwise the rationale
 * object or a direct request uses code 3.
 */
fun requestMediaAudioPermission(activity: MainActivity): Unit = with(activity) {
    if (PermissionHelper.hasPermissions(this, *readMediaAudioPermission)) { openAudioPicker(); return }
    if (PermissionHelper.shouldShowRationale(this, *readMediaAudioPermission)) { requestAudioAccess(MediaAudioRationale(this)) } else { ActivityCompat.requestPermissions(this, readMediaAudioPermission, 3) }
}

/**
 * Above API 28 the picker opens with no check. Older versions request read and write storage
 * together under code 2.
 */
fun requestStoragePermission(activity: MainActivity): Unit = with(activity) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { pickAudioFile(); return }
    if (PermissionHelper.hasPermissions(this, *readWriteStoragePermissions)) { pickAudioFile(); return }
    if (PermissionHelper.shouldShowRationale(this, *readWriteStoragePermissions)) { requestMediaAccess(StorageRationale(this)) } else { ActivityCompat.requestPermissions(this, readWriteStoragePermissions, 2) }
}

/**
 * The rationale path passes a ContactsRationale to requestStorageAccess, and its proceed later
 * requests code 4.
 */
fun requestContactsPermission(activity: MainActivity): Unit = with(activity) {
    if (PermissionHelper.hasPermissions(this, *readContactsPermission)) { pickContact(); return }
    if (PermissionHelper.shouldShowRationale(this, *readContactsPermission)) { requestStorageAccess(ContactsRationale(this)) } else { ActivityCompat.requestPermissions(this, readContactsPermission, 4) }
}

/**
 * If neither check passes, the system write-settings screen for this package opens, and code 5
 * returns through continueAfterSettingsResult. Otherwise the alarm ringtone is set right away.
 */
fun requestWriteSettingsForAlarm(activity: MainActivity): Unit = with(activity) {
    if (!PermissionHelper.hasPermissions(this, *alarmWriteSettingsPermission) && !Settings.System.canWrite(this)) {
        startActivityForResult(Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:$packageName")), 5)
    } else { setAlarmRingtone() }
}

/**
 * This follows the alarm flow, using code 6 and setNotificationRingtone.
 */
fun requestWriteSettingsForNotification(activity: MainActivity): Unit = with(activity) {
    if (!PermissionHelper.hasPermissions(this, *notificationWriteSettingsPermission) && !Settings.System.canWrite(this)) {
        startActivityForResult(Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:$packageName")), 6)
    } else { setNotificationRingtone() }
}

/**
 * This follows the alarm flow, using code 7 and setPhoneRingtone.
 */
fun requestWriteSettingsForPhoneRingtone(activity: MainActivity): Unit = with(activity) {
    if (!PermissionHelper.hasPermissions(this, *phoneRingtoneWriteSettingsPermission) && !Settings.System.canWrite(this)) {
        startActivityForResult(Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:$packageName")), 7)
    } else { setPhoneRingtone() }
}

fun requestContactsWriteForIntent(activity: MainActivity, intent: Intent?): Unit = with(activity) {
    if (PermissionHelper.hasPermissions(this, *writeContactsPermission)) { setContactRingtone(intent); return }
    // The callback keeping the intent is parked before either request path, so that a granted code
    // 8 can replay setContactRingtone. The rationale path hands it to requestReadAccess.
    pendingIntentCallback = IntentPermissionCallback(this, intent)
    if (PermissionHelper.shouldShowRationale(this, *writeContactsPermission)) pendingIntentCallback?.let { requestReadAccess(it) } else ActivityCompat.requestPermissions(this, writeContactsPermission, 8)
}
