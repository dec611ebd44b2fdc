/*
 * Handles a direct tap on a wheel item: dismisses the dialog, saves the tapped index into the
 * shared IntRef and forwards the wheel and index to the wrapped callback.
 */
package com.erp.ccb.util

import androidx.appcompat.app.AlertDialog
import com.velvevo.application.base.view.wheel.WheelView
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import kotlin.jvm.internal.Ref

class WheelItemClickedListener(private val dialog: AlertDialog,
                               private val position: Ref.IntRef,
                               private val click: OnWheelClickedListener) : OnWheelClickedListener {
    override fun onItemClicked(wheel: WheelView?, itemIndex: Int) {
        dialog.dismiss()
        // Saving the index keeps the shared position in step with the tap, so later readers see
        // this item.
        position.element = itemIndex
        click.onItemClicked(wheel, itemIndex)
    }
}
