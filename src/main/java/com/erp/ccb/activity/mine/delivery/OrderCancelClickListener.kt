/*
 * Routes the cancel button by status: status 1 goes through a yes/no dialog to the undo endpoint,
 * and any other status collects a typed reason for the cancel endpoint. Only the undo path
 * refreshes other screens and closes the activity.
 */
package com.erp.ccb.activity.mine.delivery

import android.app.Dialog
import android.view.View
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.finishAndAnimation
import com.velvevo.pub.util.notifyReceivers
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createOrderCancelDialog

/**
 * status 1：撤销订单，其他：取消订单
 */
class OrderCancelClickListener(
        private val activity: DeliveryOrderDetailActivity
): View.OnClickListener {
    override fun onClick(v: View?) {
        if ("1"==activity.status){
            createMsgDialog(activity,"温馨提示","订单撤销后，可以在“已关闭订单列表”中查看这个订单，您确认要撤销本订单吗？") {
                activity.deliveryOrderPresenter.orderDeleteOrBack("http://api.store.example/order/undo/", activity.orderId) {
                    // On success it sends three broadcasts (order list with type 4, member verify,
                    // balance), then finishAndAnimation closes the detail screen.
                    notifyReceivers("change_order_list", type = 4)
                    notifyReceivers("NOTIFY_MEMBER_VERIFY")
                    notifyReceivers("balance_account")
                    finishAndAnimation(activity)
                }
            }
        }else{
            createOrderCancelDialog(activity,object : InputClickListener {
                override fun onClick(msg: String, dialog: Dialog) {
                    // super.onClick runs first. The entered msg is then sent unchanged, and the
                    // empty callback means this listener neither refreshes nor finishes
                    // afterwards.
                    super.onClick(msg, dialog)
                    activity.deliveryOrderPresenter.orderDelRevoke("http://api.store.example/order/cancelorder/", activity.orderId, msg){
                    }
                }
            })
        }
    }

}
