/*
 * Handles a click by passing the external-storage permission, a prompt text and
 * SupplierAddActivity.checkPhotoPermission as the follow-up action to checkPermissionDialog.
 */
package com.erp.ccb.activity.mine.customer

import android.Manifest
import android.view.View
import com.erp.ccb.util.checkPermissionDialog

internal class PhotoPermissionClickListener(private val activity: SupplierAddActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        checkPermissionDialog(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "从相册选择照片，需要开启您的存储权限。") { activity.checkPhotoPermission() }
    }
}
