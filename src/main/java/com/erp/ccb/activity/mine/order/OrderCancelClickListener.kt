/*
 * Handles the cancel button on an order row: it opens the cancel-reason dialog and, once the user
 * confirms, sends the typed reason and the orderId to the delivery-order presenter's revoke call.
 */
package com.erp.ccb.activity.mine.order

import android.app.Dialog
import android.view.View
import com.velvevo.erp.ccb.OrderListBean
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createOrderCancelDialog

/**
 * 取消订单：弹出取消原因对话框，确认后提交取消请求
 */
class OrderCancelClickListener(
        private val adapter: OrderListAdapter,
        private val bean: OrderListBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        createOrderCancelDialog(
                adapter.fragment.activity!!,
                object : InputClickListener {
                    override fun onClick(
                            msg: String,
                            dialog: Dialog
                    ) {
                        // Runs the interface's default onClick before the request is sent.
                        super.onClick(msg, dialog)
                        // Order type 1 uses the standard cancel endpoint; every other type, such
                        // as 2, goes to the supplier endpoint.
                        val url = when (bean.orderType) {
                            1 -> "https://api.store.example/order/cancelorder/"
                            else -> "https://api.store.example/order/supplier/cancelorder/"
                        }
                        adapter.fragment.deliveryOrderPresenter
                                .orderDelRevoke(url, bean.orderId, msg, NotifyOrderChanged)
                    }
                }
        )
    }
}
