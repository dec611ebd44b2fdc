/*
 * Confirms receipt of an order: after a confirmation dialog whose wording and endpoint depend on
 * orderType, it calls the presenter's comfirmReceipt and, on success, updates the row locally
 * instead of reloading the list.
 */
package com.erp.ccb.activity.mine.order

import android.view.View
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.erp.ccb.OrderListBean
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.notifyReceivers
import com.belteno.ccb.R

/**
 * 确认收货
 */
class OrderReceiptClickListener(
        private val adapter: OrderListAdapter,
        private val bean: OrderListBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Type 1 asks a plain question; other types warn that confirming releases payment to the
        // merchant.
        val message =
                when (bean.orderType) {
                    1 -> "确定收到货了吗？"
                    else -> "您确认后蓝鸟将会把货款支付给商家。"
                }
        val url =
                when (bean.orderType) {
                    1 -> "https://api.store.example/order/soDcOrderConfirmed/"
                    else -> "https://api.store.example/order/supplier/updateConfirmReceipt/"
                }
        createMsgDialog(
                adapter.fragment.activity!!,
                "温馨提示",
                message,
                listener = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        adapter.fragment.deliveryOrderPresenter
                                .comfirmReceipt(url, bean.orderId) {
                                    // Sets status to 13 on the shared bean so the redraw shows the
                                    // new state without another fetch.
                                    bean.status = 13
                                    // Looks up the recycler by id in the fragment's view and
                                    // redraws every row.
                                    adapter.fragment.view!!
                                            .findViewById<VelveVoRecyclerView>(R.id.recycler)
                                            .notifyDataSetChanged()
                                    // Then broadcasts change_order_list with type 3.
                                    notifyReceivers("change_order_list", type = 3)
                                }
                    }
                }
        )
    }
}
