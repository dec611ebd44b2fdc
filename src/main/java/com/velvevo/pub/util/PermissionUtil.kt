package com.velvevo.pub.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Told whether the permissions asked for by checkPermission were granted.
 */
abstract class PermissionCallback {

    open fun onGranted() {}

    /**
     * result is the grant result of the first permission refused (PackageManager.PERMISSION_DENIED).
     */
    open fun onDenied(result: Int) {}
}

private const val REQUEST_CODE_PERMISSION = 0x7e57

internal val pendingPermissions = mutableMapOf<Activity, PermissionCallback>()

/**
 * Calls onGranted at once when every permission is held; otherwise asks for the missing ones and
 * the activity's onRequestPermissionsResult answers the callback (see dispatchPermissionResult).
 */
fun checkPermission(context: Context, permissions: Array<String>, callback: PermissionCallback) {
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) {
        callback.onGranted()
        return
    }
    val activity = context.getCurrentActivity()
    if (activity == null) {
        callback.onDenied(PackageManager.PERMISSION_DENIED)
        return
    }
    pendingPermissions[activity] = callback
    ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE_PERMISSION)
}

@JvmName("checkPermissionIn")
fun Activity?.checkPermission(permissions: Array<String>, callback: PermissionCallback) {
    if (this == null) callback.onDenied(PackageManager.PERMISSION_DENIED) else checkPermission(this, permissions, callback)
}

/**
 * Hands the answer of a checkPermission request of this activity to its callback; false when the
 * request was not one of checkPermission's.
 */
internal fun dispatchPermissionResult(activity: Activity, requestCode: Int, grantResults: IntArray): Boolean {
    if (requestCode != REQUEST_CODE_PERMISSION) return false
    val callback = pendingPermissions.remove(activity) ?: return true
    val refused = grantResults.firstOrNull { it != PackageManager.PERMISSION_GRANTED }
    if (grantResults.isNotEmpty() && refused == null) callback.onGranted() else callback.onDenied(refused ?: PackageManager.PERMISSION_DENIED)
    return true
}
