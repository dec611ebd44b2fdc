/*
 * Passes the stored context and path to shareWXBitmap with the flag true, then dismisses the
 * dialog; the second-button listener differs only in passing false.
 */
package com.erp.ccb.util

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog

class ShareOneBitmapFirstClickListener(private val context: Context,
                                       private val path: String,
                                       private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        shareWXBitmap(context, path, true)
        dialog.dismiss()
    }
}
