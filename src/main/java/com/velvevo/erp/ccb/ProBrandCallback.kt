/*
 * Parses the whole object response as a PageDataBean of ProBrandBean and passes it to the
 * presenter's view through proBrandSuccess. Errors and failures get only the base class handling.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateEntity
import org.json.JSONObject

class ProBrandCallback(
    private val presenter: ProductPresenter,
    private val isShowDialog: Boolean,
    isShowLoading: Boolean, activity: Activity
) :
    NetworkCallbackImpl(isShowLoading, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val type = ProBrandSuccessAnyType().type
        presenter.mvpView.proBrandSuccess(generateEntity(result.toString(), type))
    }
}
