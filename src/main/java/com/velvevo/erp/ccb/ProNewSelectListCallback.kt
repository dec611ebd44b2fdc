/*
 * Handles the new selection-list response. The whole body is parsed as a paged list of ProductBean
 * and given to the view. A transport failure calls the view's shared product-list failure hook.
 * Error statuses use only the base handling.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateEntity
import org.json.JSONObject

/**
 * description :获取新的选配清单
 */
class ProNewSelectListCallback(private val presenter: ProductPresenter,
                               private val isShowDialog : Boolean,
                               isShowDialog1: Boolean,
                               activity: Activity)
    : NetworkCallbackImpl(isShowDialog1,activity){

    /**
     * 成功
     */
    override fun successAny(result: JSONObject) {
        super.successAny(result)

        val successType = ProNewSelectListSuccessAnyType().type

        presenter.mvpView.proNewListSuccess(result.toString().generateEntity(successType))
    }

    /**
     * 失败
     */
    override fun fail(t: Throwable?) {
        super.fail(t)
        presenter.mvpView.productListFailure()
    }
}
