/*
 * Handles a click by passing the camera permission, a prompt text and
 * SupplierAddActivity.checkCameraPermission as the follow-up action to checkPermissionDialog.
 */
package com.erp.ccb.activity.mine.customer

import android.Manifest
import android.view.View
import com.erp.ccb.util.checkPermissionDialog

internal class CameraPermissionClickListener(private val activity: SupplierAddActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        checkPermissionDialog(activity, Manifest.permission.CAMERA,
                "拍照上传照片，需要开启您的相机权限和存储权限。") { activity.checkCameraPermission() }
    }
}
