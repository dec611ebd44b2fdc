/*
 * Calls the optional cancel callback, passing null as the view, then closes the dialog; a null
 * callback is skipped.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog

class SecretCancelClickListener(private val cancel: View.OnClickListener?,
                                private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        cancel?.onClick(null)
        dialog.dismiss()
    }
}
