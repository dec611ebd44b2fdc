/*
 * Passes the stored context and path to shareWXBitmap with the flag false, then dismisses the
 * dialog; the first-button listener differs only in passing true.
 */
package com.erp.ccb.util

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog

class ShareOneBitmapSecondClickListener(private val context: Context,
                                        private val path: String,
                                        private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        shareWXBitmap(context, path, false)
        dialog.dismiss()
    }
}
