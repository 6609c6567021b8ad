/*
 * Answers whether this app holds a permission, checked for the app's own process and user.
 */
package com.talrono.devicedna

import android.content.Context
import android.content.pm.PackageManager
import android.os.Process

internal object PermissionUtil {

    /**
     * The framework's answer for this app: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    fun getPermissionState(context: Context, permission: String): Int =
        context.checkPermission(permission, Process.myPid(), Process.myUid())

    /**
     * True only for PERMISSION_GRANTED; any other answer, denial included, gives false.
     */
    fun isPermissionGranted(context: Context, permission: String): Boolean =
        getPermissionState(context, permission) == PackageManager.PERMISSION_GRANTED
}
