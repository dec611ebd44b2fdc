/*
 * Handles the cancel reason for a quantity or payment change. On each toggle it calls cancelSelect
 * with the other four option views, the checked flag, the commit button and the activity. It then
 * updates the shared description holder with this reason.
 */
package com.erp.ccb.util

import android.app.Activity
import android.widget.Button

import com.velvevo.application.base.view.VelveVoImageState

import kotlin.jvm.internal.Ref

class OrderCancelQtyOrPaymentListener(
    private val cancel1: VelveVoImageState,
    private val cancel3: VelveVoImageState,
    private val cancel4: VelveVoImageState,
    private val cancel5: VelveVoImageState,
    private val cancelCommit: Button,
    private val activity: Activity,
    private val cancelDescription: Ref.ObjectRef<String>
) : VelveVoImageState.OnCheckedChangeListener {
    override fun onCheckedChanged(isChecked: Boolean) {
        cancelSelect(
            cancel1,
            cancel3,
            cancel4,
            cancel5,
            isChecked,
            cancelCommit,
            activity
        )
        // Checked stores "product quantity or payment method needs adjusting"; unchecked clears
        // the description again.
        if (isChecked) {
            cancelDescription.element = "商品数量或付款方式需要调整"
        } else {
            cancelDescription.element = ""
        }
    }
}
