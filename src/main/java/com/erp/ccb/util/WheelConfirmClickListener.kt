/*
 * On click, closes the dialog, then reports the position held in the shared IntRef to the wheel
 * click callback.
 */
package com.erp.ccb.util

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import kotlin.jvm.internal.Ref

class WheelConfirmClickListener(private val dialog: AlertDialog,
                                private val click: OnWheelClickedListener,
                                private val position: Ref.IntRef) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        // A null wheel is passed because the index comes from the shared holder rather than from a
        // wheel event.
        click.onItemClicked(null, position.element)
    }
}
