/*
 * Calls the optional confirm callback, passing null as the view, then closes the dialog; a null
 * callback is skipped.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog

class SecretConfirmClickListener(private val confirm: View.OnClickListener?,
                                 private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        confirm?.onClick(null)
        dialog.dismiss()
    }
}
