/*
 * On click, hands the cancel reason in the shared holder, read at click time, and the dialog to
 * the callback, then dismisses the dialog.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

internal class OrderCancelConfirmListener(
    private val confirm: InputClickListener?,
    private val cancelDescription: Ref.ObjectRef<String>,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null callback is skipped, but the dialog is still dismissed.
        confirm?.onClick(cancelDescription.element, dialog)
        dialog.dismiss()
    }

}
