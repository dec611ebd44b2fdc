/*
 * Shows a confirm dialog before marking the order received. On success it refreshes the order list
 * with type 4 and leaves the page through the activity's clickBack.
 */
package com.erp.ccb.activity.mine.direct

import android.view.View
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.notifyReceivers

internal class ReceiptConfirmClickListener(private val activity: DirectOrderDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        createMsgDialog(activity,"温馨提示","您确认后蓝帆将会把货款支付给商家。",false,null, View.OnClickListener {
            activity.directSendOrderPresenter.comfirmReceipt("https://appapi.mall.example/order/supplier/updateConfirmReceipt/", activity.orderId){
                notifyReceivers("change_order_list", null, null, 4)
                activity.clickBack()
            }
        })
    }
}
