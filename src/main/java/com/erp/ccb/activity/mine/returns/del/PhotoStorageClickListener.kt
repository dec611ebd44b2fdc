/*
 * Click listener that passes the storage permission and an explanation to checkPermissionDialog,
 * then calls the activity's checkPhotoPermission from its callback.
 */
package com.erp.ccb.activity.mine.returns.del

import android.Manifest
import android.view.View
import com.erp.ccb.util.checkPermissionDialog

internal class PhotoStorageClickListener(private val activity: DelReturnInputReasonActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        checkPermissionDialog(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, "从相册选择照片，需要开启您的存储权限。") {
            activity.checkPhotoPermission()
        }
    }
}
