/*
 * Confirms receipt of the order after a yes/no dialog, then asks the order list to refresh.
 */
package com.erp.ccb.activity.mine.delivery

import android.view.View
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.notifyReceivers

//确认收货
class ReceiptConfirmClickListener(
        private val activity: DeliveryOrderDetailActivity
): View.OnClickListener {
    override fun onClick(v: View?) {
        createMsgDialog(activity, "温馨提示", "确定收到货了吗？") {
            // On success only change_order_list with type 3 is broadcast, and the detail screen
            // stays open.
            activity.deliveryOrderPresenter.comfirmReceipt("http://api.store.example/order/soDcOrderConfirmed/", activity.orderId){
                notifyReceivers("change_order_list", type = 3)
            }
        }
    }

}
