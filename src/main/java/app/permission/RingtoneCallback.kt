package app.permission

import androidx.core.app.ActivityCompat
import com.lannolin.bestringtonesfreedownload.MainActivity
import app.model.Ringtone
import java.lang.ref.WeakReference

@Suppress("DEPRECATION")
internal class RingtoneCallback(
    target: MainActivity,
    private val ringtone: Ringtone,
) : rk.a_2 {
    /**
     * Held weakly, so a() and b() do nothing once the activity is gone.
     */
    private val activityRef = WeakReference(target)

    override fun a() {
        val mainActivity = activityRef.get() ?: return

        // Uses the legacy permission set, unlike PermissionRingtoneCallback.
        ActivityCompat.requestPermissions(mainActivity, writeStoragePermissionLegacy, 1)
    }

    override fun b() {
        val mainActivity = activityRef.get() ?: return

        mainActivity.openRingtoneEditor(ringtone)
    }
}
