/*
 * Handles the product-property response. The "list" array is read into ProPropertyBean items for
 * the view. Transport failures and error statuses use only the base handling.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateList
import com.velvevo.pub.util.showToast
import org.json.JSONObject

class ProPropertyCallback(private val presenter: ProductPresenter,
                          private val isShowDialog : Boolean,
                          isShowDialog1: Boolean,
                          activity: Activity)
    : NetworkCallbackImpl(isShowDialog1,activity){

    /**
     * 成功
     */
    override fun successAny(result: JSONObject) {
        super.successAny(result)

        val successType = ProPropertySuccessAnyType().type

        val listJsonArray = result.optJSONArray("list")

        // With no "list" array, or a non-array value, the view is not called and a toast is shown.
        // An empty array still reaches the view.
        if (listJsonArray == null) {
            showToast("没有查询到数据")
        }else {

            presenter.mvpView.proPropertySuccess(listJsonArray.toString().generateList(successType))
        }
    }
}
