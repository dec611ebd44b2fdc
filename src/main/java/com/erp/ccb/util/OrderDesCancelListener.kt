/*
 * On click, notifies the optional cancel listener with a null view, hides the keyboard for the
 * input field, then dismisses the dialog.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velvevo.pub.util.hideKeyboard

internal class OrderDesCancelListener(
    private val cancel: View.OnClickListener?,
    private val dialogInput: TextView,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The listener receives null rather than the clicked view.
        cancel?.onClick(null)
        hideKeyboard(dialogInput)
        dialog.dismiss()
    }

}
