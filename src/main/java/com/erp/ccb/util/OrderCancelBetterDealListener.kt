/*
 * Handles the "better deal" cancel-reason option. On every check change it hands its four other
 * option views, the new state, the commit button and the activity to cancelSelect. It then records
 * this option's reason in the shared description holder.
 */
package com.erp.ccb.util

import android.app.Activity
import android.widget.Button

import com.velvevo.application.base.view.VelveVoImageState

import kotlin.jvm.internal.Ref

class OrderCancelBetterDealListener(
    private val cancel1: VelveVoImageState,
    private val cancel2: VelveVoImageState,
    private val cancel4: VelveVoImageState,
    private val cancel5: VelveVoImageState,
    private val cancelCommit: Button,
    private val activity: Activity,
    private val cancelDescription: Ref.ObjectRef<String>
) : VelveVoImageState.OnCheckedChangeListener {
    override fun onCheckedChanged(isChecked: Boolean) {
        cancelSelect(
            cancel1,
            cancel2,
            cancel4,
            cancel5,
            isChecked,
            cancelCommit,
            activity
        )
        // Checking stores the reason "there is a cheaper way to buy"; unchecking clears the
        // description.
        if (isChecked) {
            cancelDescription.element = "有更优惠的购买方案"
        } else {
            cancelDescription.element = ""
        }
    }
}
