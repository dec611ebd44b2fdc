/*
 * Handles the "no longer want it" cancel-reason option. Each check change goes first to
 * cancelSelect, together with the four other option views, the commit button and the activity. The
 * reason text is then written to the shared description holder.
 */
package com.erp.ccb.util

import android.app.Activity
import android.widget.Button

import com.velvevo.application.base.view.VelveVoImageState

import kotlin.jvm.internal.Ref

class OrderCancelNoLongerWantListener(
    private val cancel1: VelveVoImageState,
    private val cancel2: VelveVoImageState,
    private val cancel3: VelveVoImageState,
    private val cancel5: VelveVoImageState,
    private val cancelCommit: Button,
    private val activity: Activity,
    private val cancelDescription: Ref.ObjectRef<String>
) : VelveVoImageState.OnCheckedChangeListener {
    override fun onCheckedChanged(isChecked: Boolean) {
        cancelSelect(
            cancel1,
            cancel2,
            cancel3,
            cancel5,
            isChecked,
            cancelCommit,
            activity
        )
        // When checked, the stored reason is "no longer want to buy"; when unchecked, it is
        // cleared.
        if (isChecked) {
            cancelDescription.element = "不想买了"
        } else {
            cancelDescription.element = ""
        }
    }
}
