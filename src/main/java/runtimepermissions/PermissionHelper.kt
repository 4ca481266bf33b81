/*
 * Forwards permission checks to PermissionsDispatcher's PermissionUtils: whether the context holds
 * all given permissions, whether a rationale should be shown for them, and whether grant results
 * count as granted.
 */
package runtimepermissions

import android.app.Activity
import android.content.Context
import permissions.dispatcher.PermissionUtils

object PermissionHelper {
    fun hasPermissions(context: Context, vararg permissions: String): Boolean =
        PermissionUtils.hasSelfPermissions(context, *permissions)

    fun shouldShowRationale(activity: Activity, vararg permissions: String): Boolean =
        PermissionUtils.shouldShowRequestPermissionRationale(activity, *permissions)

    fun allGranted(vararg grantResults: Int): Boolean =
        PermissionUtils.verifyPermissions(*grantResults)
}
