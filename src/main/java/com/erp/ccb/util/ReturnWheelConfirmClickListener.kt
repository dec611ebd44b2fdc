/*
 * On click, closes the dialog, then reports the position last stored in the shared IntRef to the
 * wheel click callback.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import kotlin.jvm.internal.Ref

class ReturnWheelConfirmClickListener(private val dialog: AlertDialog,
                                      private val click: OnWheelClickedListener,
                                      private val position: Ref.IntRef) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        // The wheel argument is null because the index comes from the shared holder, not from a
        // live wheel event.
        click.onItemClicked(null, position.element)
    }
}
