/*
 * Runs the optional cancel callback with a null view, then dismisses the dialog; if cancel is
 * null, only the dismissal happens.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog

class SecretAnotherCancelClickListener(private val cancel: View.OnClickListener?,
                                       private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        cancel?.onClick(null)
        dialog.dismiss()
    }
}
