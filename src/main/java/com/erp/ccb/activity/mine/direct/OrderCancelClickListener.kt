/*
 * Opens the cancel dialog. When the user confirms, it asks the presenter to cancel the activity's
 * current orderId, sending the entered text as the message.
 */
package com.erp.ccb.activity.mine.direct

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createOrderCancelDialog

internal class OrderCancelClickListener(private val activity: DirectOrderDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        createOrderCancelDialog(activity,object:InputClickListener{
            override fun onClick(msg: String, dialog: Dialog) {
                super.onClick(msg, dialog)
                // orderId is only filled on the submitted-order path or after creatOrder.
                activity.directSendOrderPresenter.orderDeleteOrBack("https://appapi.mall.example/order/supplier/cancelorder/", activity.orderId,msg){

                }
            }
        })
    }
}
