/*
 * Handles a direct tap on a wheel item: closes the dialog, records the tapped index in the shared
 * IntRef and forwards the event unchanged.
 */
package com.erp.ccb.util

import androidx.appcompat.app.AlertDialog
import com.velvevo.application.base.view.wheel.WheelView
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import kotlin.jvm.internal.Ref

class ReturnWheelItemClickedListener(private val dialog: AlertDialog,
                                     private val position: Ref.IntRef,
                                     private val click: OnWheelClickedListener) : OnWheelClickedListener {
    override fun onItemClicked(wheel: WheelView?, itemIndex: Int) {
        dialog.dismiss()
        // Updating the shared position keeps it matching the tap, so anything reading it later
        // gets this item.
        position.element = itemIndex
        click.onItemClicked(wheel, itemIndex)
    }
}
