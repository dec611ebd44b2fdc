/*
 * Routes each outcome of a product list request to the presenter's view. Success gives a parsed
 * page of ProductBean, with a title when the response has one. Server-side errors and failed
 * requests each get their own view call, and every path runs the base handler first.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.generateEntity
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.lang.reflect.Type

class ProductListCallback(private val presenter: ProductPresenter,//弹窗
                          private val isShowDialog: Boolean, showDialog: Boolean, activity: Activity?) : NetworkCallbackImpl(showDialog, activity ?: null) {
    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val title = result.optString("title")
        val tToken: Type = object : TypeToken<PageDataBean<ProductBean>?>() {}.type
        // optString yields an empty string when "title" is absent, so a response without it uses
        // the one-argument productListSuccess. A response such as {"title":"Hot"} uses the
        // two-argument form instead.
        if (title.isEmpty()) {
            presenter.mvpView.productListSuccess(generateEntity<PageDataBean<ProductBean>>(result.toString(), tToken))
        } else {
            presenter.mvpView.productListSuccess(generateEntity<PageDataBean<ProductBean>>(result.toString(), tToken), title)
        }
    }

    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
        super.successError(result, errorMsg, status)
        presenter.mvpView.productListSuccessError()
    }

    override fun fail(t: Throwable?) {
        super.fail(t)
        presenter.mvpView.productListFailure()
    }
}
