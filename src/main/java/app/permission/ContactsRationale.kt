/*
 * Once proceed runs, asks for READ_CONTACTS with request code 4, which onPermissionsResult sends
 * to pickContact. It does nothing if the weakly held activity is gone.
 */
package app.permission

import androidx.core.app.ActivityCompat
import com.lannolin.bestringtonesfreedownload.MainActivity
import permission.getReadContactsPermission
import runtimepermissions.RationaleRequest
import java.lang.ref.WeakReference

internal class ContactsRationale(target: MainActivity) : RationaleRequest {
    private val activityRef = WeakReference(target)
    override fun proceed() {
        val t = activityRef.get() ?: return
        ActivityCompat.requestPermissions(t, getReadContactsPermission(), 4)
    }
}
