/*
 * Runs the optional confirm callback with a null view, then dismisses the dialog; a null confirm
 * leaves only the dismissal.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog

class SecretAnotherConfirmClickListener(private val confirm: View.OnClickListener?,
                                        private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        confirm?.onClick(null)
        dialog.dismiss()
    }
}
