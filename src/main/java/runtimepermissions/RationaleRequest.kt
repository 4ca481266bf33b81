package runtimepermissions

import permissions.dispatcher.PermissionRequest

/**
 * A request shown behind a rationale: proceed() asks the system for the permission.
 */
interface RationaleRequest : PermissionRequest {
    override fun cancel() {}
}
