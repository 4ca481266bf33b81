/*
 * Follows the same pattern as PermissionRingtoneCallback, but proceed() requests
 * getWriteStoragePermissionLegacy() and grant() opens the ringtone editor for the stored ringtone.
 */
package app.permission

import androidx.core.app.ActivityCompat
import com.lannolin.bestringtonesfreedownload.MainActivity
import app.model.Ringtone
import permission.getWriteStoragePermissionLegacy
import runtimepermissions.PendingPermissionRequest
import java.lang.ref.WeakReference

@Suppress("DEPRECATION")
internal class RingtoneCallback(
    target: MainActivity,
    private val ringtone: Ringtone,
) : PendingPermissionRequest {
    /**
     * Held weakly, so proceed() and grant() do nothing once the activity is gone.
     */
    private val activityRef = WeakReference(target)

    override fun proceed() {
        val mainActivity = activityRef.get() ?: return

        // Request code 1 differs from the 0 used by PermissionRingtoneCallback, so the two
        // requests carry distinct codes.
        ActivityCompat.requestPermissions(mainActivity, getWriteStoragePermissionLegacy(), 1)
    }

    override fun grant() {
        val mainActivity = activityRef.get() ?: return

        mainActivity.openRingtoneEditor(ringtone)
    }
}
