/*
 * Turns an object response into a PageDataBean of ProductBean and gives it to the presenter's view
 * and then to the success lambda. Network failures and error responses run the failure lambda
 * first, then the base class handling.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.generateEntity
import org.json.JSONObject

class CouponProListCallback(
    private val presenter: ProductPresenter,
    private val success: (PageDataBean<ProductBean>) -> Unit,
    private val failure: () -> Unit,
    private val isShowDialog: Boolean,
    recycler: VelveVoRecyclerView,
    isShowLoading: Boolean, activity: Activity,
    callbackRecycler: VelveVoRecyclerView
) :
    NetworkCallbackImpl(isShowLoading, activity, callbackRecycler) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)

        // The TypeToken keeps the generic PageDataBean<ProductBean> type, which erasure would
        // otherwise lose.
        val type = CouponProListSuccessAnyType().type
        presenter.mvpView.productListSuccess(generateEntity(result.toString(), type))
        success.invoke(generateEntity(result.toString(), type))
    }

    /**
     * failure runs before super.fail, so the caller reacts before the base class sees the
     * throwable.
     */
    override fun fail(t: Throwable?) {
        failure.invoke()
        super.fail(t)
    }

    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
        failure.invoke()
        super.successError(result, errorMsg, status)
    }


}
