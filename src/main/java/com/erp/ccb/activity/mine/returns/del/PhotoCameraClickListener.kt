/*
 * Click listener that passes the camera permission and an explanation to checkPermissionDialog,
 * then calls the activity's checkCameraPermission from its callback.
 */
package com.erp.ccb.activity.mine.returns.del

import android.Manifest
import android.view.View
import com.erp.ccb.util.checkPermissionDialog

internal class PhotoCameraClickListener(private val activity: DelReturnInputReasonActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        checkPermissionDialog(activity, Manifest.permission.CAMERA, "拍照上传照片，需要开启您的相机权限和存储权限。") {
            activity.checkCameraPermission()
        }
    }
}
