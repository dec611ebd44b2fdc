/*
 * Callback that takes a message string and broadcasts two refresh notifications. It then shows the
 * message in a non-cancelable dialog whose only button calls the activity's clickBack. Last, it
 * disables the selection views, the commit button and both text inputs.
 */
package com.erp.ccb.activity.mine.returns.del

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.velvevo.pub.util.notifyReceivers
import com.erp.ccb.util.createMsgDialog1
import com.belteno.ccb.R

internal class ParseAndUpdateCallback(private val activity: DelReturnInputReasonActivity) : (String) -> Unit {
    override fun invoke(it: String) {
        notifyReceivers("NOTIFY_RETURN_TRANSPORT_ADD")//通知列表刷新
        notifyReceivers("NOTIFY_CHANGE_RETURN_SALSES_LIST")//通知列表刷新
        createMsgDialog1(activity, "温馨提示", it, false, click2Content = "确定", confirm = View.OnClickListener { activity.clickBack() })
        // The views are disabled right after the dialog is shown, so the form cannot be edited or
        // committed again whatever happens with the dialog.
        activity.findViewById<TextView>(R.id.order_return_select_edit).isEnabled = false
        activity.findViewById<TextView>(R.id.order_return_type).isEnabled = false
        activity.findViewById<TextView>(R.id.order_return_reason).isEnabled = false
        activity.findViewById<Button>(R.id.return_commit).isEnabled = false
        activity.findViewById<EditText>(R.id.order_return_amount).isEnabled = false
        activity.findViewById<EditText>(R.id.return_input_msg).isEnabled = false
    }
}
