/*
 * On success, echoes the request's own ids, product ids, supplier id and promotion list to
 * settleDirectCartSuccess; no values are read from the response. On error it dismisses first and
 * sends status 4002 to handle4002Error. Any other error goes to the view when an activity is set,
 * or to a toast otherwise.
 */
package com.velvevo.erp.ccb

import android.app.Activity

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.showToast

import org.json.JSONObject

class SettleDirectCartCallback(private val presenter: CartPresenter, private val ids: String, private val proIdListStr: String, private val suppilerId: String, private val promotionList: String, activity: Activity)
    : NetworkCallbackImpl(activity = activity) {
    override fun successAny(result: JSONObject) {
        super.successAny(result)
        presenter.mvpView.settleDirectCartSuccess(ids, proIdListStr, suppilerId, promotionList)
    }

    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
        dismiss()
        if (status == 4002) {
            handle4002Error()
        } else {
            if (activity != null) presenter.mvpView.addCartError(errorMsg) else errorMsg.showToast()
        }
    }
}
