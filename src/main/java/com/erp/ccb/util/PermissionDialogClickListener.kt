/*
 * Runs the supplied permission callback on every click and ignores the view.
 */
package com.erp.ccb.util

import android.view.View

class PermissionDialogClickListener constructor(private val permissionCallBack: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        permissionCallBack.invoke()
    }
}
