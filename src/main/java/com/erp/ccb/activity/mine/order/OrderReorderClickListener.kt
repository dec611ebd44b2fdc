/*
 * Buys an order again: it asks the presenter to reorder by orderId, then opens the cart for a
 * result, passing the returned cart ids.
 */
package com.erp.ccb.activity.mine.order

import android.os.Bundle
import android.view.View
import com.velvevo.erp.ccb.OrderListBean
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.activity.CartActivity

/**
 * 再次购买：重新下单后跳转购物车
 */
class OrderReorderClickListener(
        private val adapter: OrderListAdapter,
        private val bean: OrderListBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Type 1 uses the standard reorder endpoint; any other type uses the supplier one.
        val url = when (bean.orderType) {
            1 -> "https://api.store.example/order/reorder/"
            else -> "https://api.store.example/order/supplier/reorder"
        }
        adapter.fragment.rechargePresenter.rechargeOrderAgain(url, bean.orderId) {
            val bundle = Bundle()
            // Selects cart tab 0 for type 1 and tab 1 for any other type, so type 2 gives 1.
            bundle.putInt(
                    "BUNDLE_CAR_CURRENTITEM",
                    when (bean.orderType) {
                        1 -> 0
                        else -> 1
                    }
            )
            bundle.putBoolean("BUNDLE_CAR_IS_FROM_ORDER", true)
            bundle.putString("BUNDLE_CART_IDS", it)
            jumpNewPageForResult(
                    adapter.fragment.activity!!,
                    CartActivity::class.java,
                    bundle,
                    5
            )
        }
    }
}
