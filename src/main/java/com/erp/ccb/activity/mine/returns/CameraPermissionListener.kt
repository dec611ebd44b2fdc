/*
 * Handles the camera choice in the photo picker dialog: it shows a camera and storage permission
 * explanation, then asks the activity to check camera permission.
 */
package com.erp.ccb.activity.mine.returns

import android.Manifest
import android.view.View
import com.erp.ccb.util.checkPermissionDialog

internal class CameraPermissionListener(private val activity: DirReturnInputReasonActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        checkPermissionDialog(activity, Manifest.permission.CAMERA, "拍照上传照片，需要开启您的相机权限和存储权限。") {
            activity.checkCameraPermission()
        }
    }

}
