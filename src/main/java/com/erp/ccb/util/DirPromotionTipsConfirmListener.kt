/*
 * Closes the confirm dialog, then calls the optional callback with only an empty string and no
 * dialog.
 */
package com.erp.ccb.util

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class DirPromotionTipsConfirmListener(private val dialogConfirm: AlertDialog,private val confirm: InputClickListener?) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialogConfirm.dismiss()
        confirm?.onClick("")
    }
}
