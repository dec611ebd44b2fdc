/*
 * Runs after a re-order succeeds, receiving the new cart ids. It requests settlement for those
 * carts on the delivery or supplier endpoint chosen by the activity's payOrderType.
 */
package com.erp.ccb.activity.mine.order

import android.os.Bundle
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.erp.ccb.activity.CartActivity

class OrderCashReNewCommitOrderCallback(private val orderCashActivity:OrderCashActivity):((String) -> Unit){
    override fun invoke(reNewCartIds:String) {
        val url:String = if(orderCashActivity.payOrderType == "1") "https://api.shop.example/cart/settlement/"
        else "https://api.shop.example/cart/supplier/settlement/"
        // Success passes the returned string to jumpOrderDetailActivity. Failure opens
        // CartActivity on tab 0 for type "1" and tab 1 otherwise, marked as coming from an order
        // and carrying the cart ids.
        orderCashActivity.rechargePresenter.rechargeOrderSettlement(url,reNewCartIds,"",false,{
            orderCashActivity.jumpOrderDetailActivity(reNewCartIds,it)
        },{
            val bundle = Bundle()
            bundle.putInt("BUNDLE_CAR_CURRENTITEM", if(orderCashActivity.payOrderType == "1") 0 else 1)
            bundle.putBoolean("BUNDLE_CAR_IS_FROM_ORDER",true)
            bundle.putString("BUNDLE_CART_IDS",reNewCartIds)
            jumpNewPageAndFinish(orderCashActivity, CartActivity::class.java,bundle)
        })
    }
}
