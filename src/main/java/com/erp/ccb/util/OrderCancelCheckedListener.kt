/*
 * Reacts to a check change on a cancel-reason option. It forwards the four reason states, the new
 * state, the commit button and the activity to cancelSelect, then records the reason in a shared
 * string holder for later readers.
 */
package com.erp.ccb.util

import android.app.Activity
import android.widget.Button
import com.velvevo.application.base.view.VelveVoImageState
import kotlin.jvm.internal.Ref

internal class OrderCancelCheckedListener(
    private val cancel1: VelveVoImageState,
    private val cancel2: VelveVoImageState,
    private val cancel3: VelveVoImageState,
    private val cancel4: VelveVoImageState,
    private val cancelCommit: Button,
    private val activity: Activity,
    private val cancelDescription: Ref.ObjectRef<String>
) : VelveVoImageState.OnCheckedChangeListener {
    override fun onCheckedChanged(isChecked: Boolean) {
        cancelSelect(
            cancel1, cancel2, cancel3, cancel4, isChecked, cancelCommit, activity
        )
        // Checked stores the fixed text "其他原因", and unchecked clears it to an empty string.
        cancelDescription.element =
            if (isChecked) "其他原因" else ""
    }

}
