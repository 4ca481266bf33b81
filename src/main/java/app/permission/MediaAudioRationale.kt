/*
 * Once proceed runs, asks for READ_MEDIA_AUDIO with request code 3, which onPermissionsResult
 * sends to openAudioPicker. It does nothing if the weakly held activity is gone.
 */
package app.permission

import androidx.core.app.ActivityCompat
import com.lannolin.bestringtonesfreedownload.MainActivity
import permission.getReadMediaAudioPermission
import runtimepermissions.RationaleRequest
import java.lang.ref.WeakReference

internal class MediaAudioRationale(target: MainActivity) : RationaleRequest {
    private val activityRef = WeakReference(target)
    override fun proceed() {
        val t = activityRef.get() ?: return
        ActivityCompat.requestPermissions(t, getReadMediaAudioPermission(), 3)
    }
}
