/*
 * Handles the cancel reason for wrong receipt details. On each check change it passes its four
 * other option views, the state, the commit button and the activity to cancelSelect. Afterwards it
 * sets or clears the reason in the shared description holder.
 */
package com.erp.ccb.util

import android.app.Activity
import android.widget.Button

import com.velvevo.application.base.view.VelveVoImageState

import kotlin.jvm.internal.Ref

class OrderCancelReceiptErrorListener(
    private val cancel2: VelveVoImageState,
    private val cancel3: VelveVoImageState,
    private val cancel4: VelveVoImageState,
    private val cancel5: VelveVoImageState,
    private val cancelCommit: Button,
    private val activity: Activity,
    private val cancelDescription: Ref.ObjectRef<String>
) : VelveVoImageState.OnCheckedChangeListener {
    override fun onCheckedChanged(isChecked: Boolean) {
        cancelSelect(
            cancel2,
            cancel3,
            cancel4,
            cancel5,
            isChecked,
            cancelCommit,
            activity
        )
        // Checking records "delivery information is wrong"; unchecking resets the description to
        // empty.
        if (isChecked) {
            cancelDescription.element = "收货信息有误"
        } else {
            cancelDescription.element = ""
        }
    }
}
