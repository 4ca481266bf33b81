/*
 * A pending permission request bound weakly to a MainActivity. proceed() asks for the permissions
 * from getWriteStoragePermission() with request code 0, and grant() passes the stored uri, user
 * action and ringtone to handleDownloadRequest. Both return without effect once the activity has
 * been collected.
 */
package app.permission

import android.net.Uri
import androidx.core.app.ActivityCompat
import com.lannolin.bestringtonesfreedownload.MainActivity
import app.model.Ringtone
import permission.getWriteStoragePermission
import runtimepermissions.PendingPermissionRequest
import java.lang.ref.WeakReference

@Suppress("DEPRECATION")
internal class PermissionRingtoneCallback(
    target: MainActivity,
    private val uri: Uri?,
    private val userActionStarted: UserAction,
    private val ringtone: Ringtone,
) : PendingPermissionRequest {
    private val activityRef: WeakReference<MainActivity> = WeakReference(target)

    override fun proceed() {
        val mainActivity = activityRef.get() ?: return

        ActivityCompat.requestPermissions(mainActivity, getWriteStoragePermission(), 0)
    }

    override fun grant() {
        val mainActivity = activityRef.get() ?: return

        mainActivity.handleDownloadRequest(uri, userActionStarted, ringtone)
    }
}
