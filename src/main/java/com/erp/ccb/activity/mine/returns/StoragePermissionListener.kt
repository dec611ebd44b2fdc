/*
 * Handles the album choice in the photo picker dialog: it shows a storage permission explanation,
 * then asks the activity to check storage permission.
 */
package com.erp.ccb.activity.mine.returns

import android.Manifest
import android.view.View
import com.erp.ccb.util.checkPermissionDialog

internal class StoragePermissionListener(private val activity: DirReturnInputReasonActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        checkPermissionDialog(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, "从相册选择照片，需要开启您的存储权限。") {
            activity.checkPhotoPermission()
        }
    }

}
