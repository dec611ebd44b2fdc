/*
 * Parses the whole special-delivery cart response into a SpecialSendBean and hands it to the
 * view's loadSpecialCartListSuccess. When fail is reported, it calls loadSpecialCartListFail after
 * the base handling.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateEntity
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

// 特殊配送购物车
internal class SpecialCartListCallback(
    private val presenter: CartPresenter,
    private val isShowDialog: Boolean,
    showDialog: Boolean,                 //是否需要dialog
    activity: Activity
) : NetworkCallbackImpl(showDialog, activity) {
    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val jsonObjectType = object : TypeToken<SpecialSendBean>() {}.type
        // The entire response object is parsed, not a nested field. The cast requires
        // generateEntity to return a SpecialSendBean.
        val received = generateEntity(result.toString(), jsonObjectType) as SpecialSendBean
        presenter.mvpView.loadSpecialCartListSuccess(received)
    }

    override fun fail(t: Throwable?) {
        super.fail(t)
        presenter.mvpView.loadSpecialCartListFail()
    }
}
