/*
 * Keeps a contact-ringtone intent while WRITE_CONTACTS is requested. proceed sends the request
 * with code 8. grant, called by onPermissionsResult on success, passes the saved intent to
 * setContactRingtone. Both do nothing if the weakly held activity is gone.
 */
package app.permission

import android.content.Intent
import androidx.core.app.ActivityCompat
import com.lannolin.bestringtonesfreedownload.MainActivity
import permission.getWriteContactsPermission
import runtimepermissions.PendingPermissionRequest
import java.lang.ref.WeakReference

internal class IntentPermissionCallback(target: MainActivity, intent: Intent?) : PendingPermissionRequest {
    private val activityRef = WeakReference(target)
    private val intent: Intent? = intent
    override fun proceed() {
        val t = activityRef.get() ?: return
        ActivityCompat.requestPermissions(t, getWriteContactsPermission(), 8)
    }
    override fun grant() {
        val t = activityRef.get() ?: return
        t.setContactRingtone(intent)
    }
}
