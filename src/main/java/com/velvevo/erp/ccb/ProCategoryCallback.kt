/*
 * Handles an array response as a list of ProCategoryBean and sends it to the presenter's view with
 * the parentId given at construction. Error responses and failures reach the view's matching
 * methods after the base class has run.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateList
import org.json.JSONArray
import org.json.JSONObject

class ProCategoryCallback(
    private val presenter: ProductPresenter,
    private val parentId: String,
    private val isShowDialog: Boolean,
    isShowLoading: Boolean, activity: Activity
) :
    NetworkCallbackImpl(isShowLoading, activity) {

    override fun successArray(result: JSONArray) {
        super.successArray(result)
        val type = ProCategorySuccessArrayType().type
        presenter.mvpView.proCategorySuccess(generateList(result.toString(), type), parentId)
    }

    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
        super.successError(result, errorMsg, status)
        presenter.mvpView.proCategorySuccessError()
    }

    override fun fail(t: Throwable?) {
        super.fail(t)
        presenter.mvpView.proCategoryFail()
    }
}
