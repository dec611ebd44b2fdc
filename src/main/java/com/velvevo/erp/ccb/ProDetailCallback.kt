/*
 * Handles the product-detail response. The body is parsed into a ProductBean and handed to the
 * view. The closeDialog lambda runs on success, on transport failure and on error status.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateEntity
import org.json.JSONObject

class ProDetailCallback(private val presenter: ProductPresenter,
                        private val closeDialog:()->Unit,
                        private val isShowDialog : Boolean,
                        isShowDialog1: Boolean,
                        activity: Activity)
    : NetworkCallbackImpl(isShowDialog1,activity){

    /**
     * 成功
     */
    override fun successAny(result: JSONObject) {
        super.successAny(result)

        val successAnyType = ProDetailSuccessAnyType().type

        presenter.mvpView.proDetailSuccess(result.toString()
                .generateEntity(successAnyType))

        // This runs only after the view has received the bean.
        closeDialog.invoke()
    }

    /**
     * 失败
     */
    override fun fail(t: Throwable?) {
        // On failure and on error status, the dialog is closed before the base handling. On
        // success it is closed after the view is called.
        closeDialog.invoke()
        super.fail(t)
    }

    /**
     * 返回错误状态
     */
    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
        closeDialog.invoke()
        super.successError(result, errorMsg, status)
    }


}
