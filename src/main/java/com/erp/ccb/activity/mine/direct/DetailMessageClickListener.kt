/*
 * Handles taps on the order note: with no order status the note is editable through an input
 * dialog whose result is written back into the same TextView, otherwise a non-blank note is only
 * shown in an option dialog.
 */
package com.erp.ccb.activity.mine.direct

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createOrderDesDialog
import com.erp.ccb.util.createOrderOptionDialog
import com.belteno.ccb.R

/**
 * 备注点击事件
 */
class DetailMessageClickListener(private val activity: DirectOrderDetailActivity) : View.OnClickListener{
    override fun onClick(view: View?) {
        // A null or empty status selects edit mode; any other status value makes the note
        // read-only.
        if(activity.status.isNullOrEmpty()){
            createOrderDesDialog(activity,
                    "备注",
                    activity.findViewById<TextView>(R.id.detail_message_text).text.toString(),
                    null,
                    object : InputClickListener {
                        override fun onClick(message: String, dialog: Dialog) {
                            (activity.findViewById<TextView>(R.id.detail_message_text)).setText(message)
                            dialog.dismiss()
                        }
                    },
                    false,
                    false)
        }else{
            val text = activity.findViewById<TextView>(R.id.detail_message_text).text.toString().trim()
            // A blank note (after trim) opens nothing in read-only mode, though the dialog
            // receives the untrimmed text.
            if(text.isNotEmpty()){
                createOrderOptionDialog(
                        activity, "备注",
                        activity.findViewById<TextView>(R.id.detail_message_text).text.toString(),
                        null,
                        null
                )
            }
        }
    }
}
