/*
 * Handles the purchase-list response. The whole body is parsed as a FlashSaleBean and given to the
 * view. A transport failure calls the same list-failure hook as the new selection list.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateEntity
import org.json.JSONObject

class ProPurchaseListCallback(private val presenter: ProductPresenter,
                              private val isShowDialog : Boolean,
                              isShowDialog1: Boolean,
                              activity: Activity)
    : NetworkCallbackImpl(isShowDialog1,activity){

    /**
     * 成功
     */
    override fun successAny(result: JSONObject) {
        super.successAny(result)

        val successType = ProPurchaseListSuccessAnyType().type

        // The entire body, not a nested key, is parsed.
        presenter.mvpView.proPurchaseListSuccess(result.toString().generateEntity(successType))
    }

    /**
     * 失败
     */
    override fun fail(t: Throwable?) {
        super.fail(t)
        presenter.mvpView.productListFailure()
    }
}
