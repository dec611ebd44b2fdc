/*
 * Reorders the current order through rechargePresenter and opens the cart with the string the
 * callback returns.
 */
package com.erp.ccb.activity.mine.delivery

import android.os.Bundle
import android.view.View
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.activity.CartActivity

class RechargeAgainClickListener(
        private val activity: DeliveryOrderDetailActivity
):View.OnClickListener {
    override fun onClick(v: View?) {
        // The callback's string goes under BUNDLE_CART_IDS with BUNDLE_CAR_IS_FROM_ORDER set to
        // true, and request code 5 identifies this launch when the cart returns a result.
        activity.rechargePresenter.rechargeOrderAgain("http://api.store.example/order/reorder/", activity.orderId) {
            val bundle = Bundle()
            bundle.putBoolean("BUNDLE_CAR_IS_FROM_ORDER", true)
            bundle.putString("BUNDLE_CART_IDS", it)
            jumpNewPageForResult(activity, CartActivity::class.java, bundle, 5)
        }
    }

}
