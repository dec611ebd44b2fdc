/*
 * Calls openWX, then dismisses the dialog; the clicked view is not used.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog

class ShareMoreBitmapOpenWxClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        openWX()
        dialog.dismiss()
    }
}
