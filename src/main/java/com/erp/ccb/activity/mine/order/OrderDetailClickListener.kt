/*
 * Opens an order from the list by fetching its detail, then branches on whether the order's
 * maturityTime has passed. An expired order gets a dialog whose cancel button broadcasts a list
 * change and whose confirm button reorders, then settles the new cart, leading either to the
 * order-detail page or to the cart. A live order goes to the cash page only when the fragment's
 * checkRisk accepts the available balance against the total pay amount; otherwise nothing opens
 * after the fetch. Every URL is picked by orderType, with type 1 on the standard endpoints and all
 * others on the supplier ones.
 */
package com.erp.ccb.activity.mine.order

import android.os.Bundle
import android.view.View
import com.velvevo.erp.ccb.OrderListBean
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.parseDate
import com.erp.ccb.activity.CartActivity
import com.erp.ccb.util.createMsgDialog1
import java.util.Date

/**
 * Bound to one list row: the adapter gives access to the hosting fragment and its presenters, and
 * the bean supplies orderId and orderType.
 */
class OrderDetailClickListener(
        private val adapter: OrderListAdapter,
        private val bean: OrderListBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Type 1 loads the standard detail; any other type, such as 2, loads the supplier detail.
        val url = when (bean.orderType) {
            1 -> "https://api.store.example/order/detail/"
            else -> "https://api.store.example/order/supplier/detail/"
        }
        // The lambda receives the fetched detail as it, from which maturityTime, availableBalance
        // and taotalPayAmount are read.
        adapter.fragment.deliveryOrderPresenter
                .orderDetail(url, bean.orderId) {
                    // 订单已过期：提示关闭，可选择重新下单
                    if (Date().after(parseDate(it.maturityTime, "yyyy-MM-dd HH:mm:ss"))) {
                        // Cancel is ReceiverNotifyClickListener, which broadcasts
                        // change_order_list with type 1; confirm starts a reorder of the same
                        // order.
                        createMsgDialog1(
                                adapter.fragment.activity!!,
                                "温馨提示", "您的订单已超时自动关闭了！",
                                click1Content = "确定", click2Content = "重新下单", cancel = ReceiverNotifyClickListener,
                                confirm = object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // The reorder URL follows the same type rule as the detail
                                        // fetch.
                                        val rechargeUrl = when (bean.orderType) {
                                            1 -> "https://api.store.example/order/reorder/"
                                            else -> "https://api.store.example/order/supplier/reorder"
                                        }
                                        adapter.fragment.rechargePresenter
                                                .rechargeOrderAgain(
                                                        rechargeUrl,
                                                        bean.orderId
                                                ) {
                                                    // Keeps the reorder result as the cart id, because
                                                    // the nested settlement lambdas shadow it with their
                                                    // own it.
                                                    val cartId = it
                                                    val settlementUrl =
                                                            when (bean.orderType) {
                                                                1 -> "https://api.store.example/cart/settlement/"
                                                                else -> "https://api.store.example/cart/supplier/settlement/"
                                                            }
                                                    // success opens the order detail with the cart id
                                                    // and the settlement result; the trailing callback
                                                    // opens the cart instead, with the same extras as a
                                                    // plain reorder.
                                                    adapter.fragment.rechargePresenter
                                                            .rechargeOrderSettlement(
                                                                    settlementUrl,
                                                                    cartId,
                                                                    success = {
                                                                        adapter.fragment.jumpOrderDetailActivity(
                                                                                cartId, it, bean.orderType
                                                                        )
                                                                    }
                                                            ) {
                                                                // Builds the same extras as
                                                                // OrderReorderClickListener: cart tab 0 for type 1
                                                                // and 1 for any other type, the from-order flag, and
                                                                // the cart ids.
                                                                val bundle = Bundle()
                                                                bundle.putInt(
                                                                        "BUNDLE_CAR_CURRENTITEM",
                                                                        when (bean.orderType) {
                                                                            1 -> 0
                                                                            else -> 1
                                                                        }
                                                                )
                                                                bundle.putBoolean(
                                                                        "BUNDLE_CAR_IS_FROM_ORDER",
                                                                        true
                                                                )
                                                                bundle.putString(
                                                                        "BUNDLE_CART_IDS",
                                                                        cartId
                                                                )
                                                                // Opens the cart for a result with request code 5,
                                                                // the same code OrderReorderClickListener uses.
                                                                jumpNewPageForResult(
                                                                        adapter.fragment.activity!!,
                                                                        CartActivity::class.java,
                                                                        bundle,
                                                                        5
                                                                )
                                                            }
                                                }
                                    }
                                }
                        ).setCanceledOnTouchOutside(false)
                        // Stops here so an expired order never reaches the risk check and cash
                        // page below.
                        return@orderDetail
                    }
                    // Gate for payment: a false result leaves the user where they are with nothing
                    // opened.
                    if (adapter.fragment.checkRisk(
                                it.availableBalance,
                                it.taotalPayAmount
                            )
                    ) {
                        // Passes the order id, its amounts and its deadline on to the cash page as
                        // strings.
                        val bundle = Bundle()
                        bundle.putString(
                                "orderId",
                                bean.orderId
                        )
                        bundle.putString(
                                "transferAmount",
                                it.taotalPayAmount
                        )
                        bundle.putString(
                                "availableBalance",
                                it.availableBalance
                        )
                        bundle.putString(
                                "maturityTime",
                                it.maturityTime
                        )
                        // orderType is turned into text, so type 1 arrives as "1".
                        bundle.putString(
                                "payOrderType",
                                bean.orderType.toString() + ""
                        )
                        // Uses the finishing jump, unlike the cart path, which waits for a result
                        // with code 5.
                        jumpNewPageAndFinish(
                                adapter.fragment.activity!!,
                                OrderCashActivity::class.java,
                                bundle
                        )
                    }
                }
    }
}
