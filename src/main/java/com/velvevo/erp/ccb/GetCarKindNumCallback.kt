/*
 * Copies up to three cart counts from one response into shared preferences. totalQty goes to
 * sp_cart_num, supplierTotalQty to sp_cart_ds_num, and specialTotalQty to sp_cart_sc_num. After
 * that, the view's loadCartKindNum is called.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.putSharedPreString
import org.json.JSONObject

//获取购物车各种类型数量
internal class GetCarKindNumCallback(
    private val presenter: CartPresenter,
    private val isShowDialog: Boolean,
    showDialog: Boolean,                 //是否需要dialog
    activity: Activity
) : NetworkCallbackImpl(showDialog, activity) {


    override fun successAny(result: JSONObject) {
        super.successAny(result)
        // Each key is written only when present and non-null, so a missing field leaves the
        // previously stored count as it was.
        if (!result.isNull("totalQty")) {
            val cartNum = result.optString("totalQty")
            putSharedPreString("sp_cart_num", cartNum)
        }
        if (!result.isNull("supplierTotalQty")) {
            val cartNum = result.optString("supplierTotalQty")
            putSharedPreString("sp_cart_ds_num", cartNum)
        }
        if (!result.isNull("specialTotalQty")) {
            val cartNum = result.optString("specialTotalQty")
            putSharedPreString("sp_cart_sc_num", cartNum)
        }
        // This runs on every success, after all three writes. No add_cart_num broadcast is sent
        // here.
        presenter.mvpView.loadCartKindNum()
    }

}
