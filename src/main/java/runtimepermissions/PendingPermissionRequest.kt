package runtimepermissions

import permissions.dispatcher.GrantableRequest

/**
 * An action waiting for a permission: proceed() asks for it, grant() runs the action.
 */
interface PendingPermissionRequest : GrantableRequest {
    override fun cancel() {}
}
