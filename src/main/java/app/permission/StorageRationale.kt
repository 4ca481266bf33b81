/*
 * Once proceed runs, asks for read and write external storage with request code 2, which
 * onPermissionsResult sends to pickAudioFile. It does nothing if the weakly held activity is gone.
 */
package app.permission

import androidx.core.app.ActivityCompat
import com.lannolin.bestringtonesfreedownload.MainActivity
import permission.getReadWriteStoragePermissions
import runtimepermissions.RationaleRequest
import java.lang.ref.WeakReference

internal class StorageRationale(target: MainActivity) : RationaleRequest {
    private val activityRef = WeakReference(target)
    override fun proceed() {
        val t = activityRef.get() ?: return
        ActivityCompat.requestPermissions(t, getReadWriteStoragePermissions(), 2)
    }
}
