/*
 * Used as the failure callback when an existing request is loaded for editing. It notifies the
 * logistics and list listeners and shows the server message in a dialog whose confirm button goes
 * back. It also disables the product, type and reason pickers, the submit button and both text
 * inputs so the form cannot be used.
 */
package com.erp.ccb.activity.mine.returns

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.velvevo.pub.util.notifyReceivers
import com.erp.ccb.util.createMsgDialog1
import com.belteno.ccb.R

internal class ParseAndUpdateCallback(private val activity: DirReturnInputReasonActivity) :
        Function1<String, Unit> {
    override fun invoke(message: String) {
        "NOTIFY_RETURN_TRANSPORT_ADD".notifyReceivers()
        NOTIFY_CHANGE_RETURN_SALSES_LIST.notifyReceivers()
        createMsgDialog1(activity, "温馨提示", message, false, click2Content = "确定", confirm = View.OnClickListener {
            activity.clickBack()
        })
        (activity.findViewById<TextView>(R.id.order_return_select_edit)).isEnabled = false
        (activity.findViewById<TextView>(R.id.order_return_type)).isEnabled = false
        (activity.findViewById<TextView>(R.id.order_return_reason)).isEnabled = false
        (activity.findViewById<Button>(R.id.return_commit)).isEnabled = false
        (activity.findViewById<EditText>(R.id.order_return_amount)).isEnabled = false
        (activity.findViewById<EditText>(R.id.return_input_msg)).isEnabled = false
    }
}
