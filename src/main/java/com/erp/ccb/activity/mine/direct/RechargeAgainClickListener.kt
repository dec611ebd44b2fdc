/*
 * Handles the "another order" button. It sends the activity's orderId to the reorder request and
 * receives cart ids. It then opens the cart with those ids, tab 1 and a from-order flag. Request
 * code 5 lets onActivityResult close the detail page when the cart returns an Intent.
 */
package com.erp.ccb.activity.mine.direct

import android.os.Bundle
import android.view.View
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.activity.CartActivity

internal class RechargeAgainClickListener(private val activity: DirectOrderDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.rechargePresenter.rechargeOrderAgain("https://appapi.mall.example/order/supplier/reorder", activity.orderId){
            cartIds ->
            val bundle = Bundle()
            bundle.putInt("BUNDLE_CAR_CURRENTITEM", 1)
            bundle.putBoolean("BUNDLE_CAR_IS_FROM_ORDER", true)
            bundle.putString("BUNDLE_CART_IDS", cartIds)
            jumpNewPageForResult(activity, CartActivity::class.java, bundle,5)
        }
    }
}
