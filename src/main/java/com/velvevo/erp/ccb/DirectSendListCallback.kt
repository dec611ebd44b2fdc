/*
 * Parses the whole successful response into a DirectSendBean and passes it to success. On fail,
 * the base handling runs and then the failure lambda, so callers get exactly one of the two
 * lambdas for a given outcome.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateEntity
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

//直送可配送给集团购物车
internal class DirectSendListCallback(
    private val presenter: CartPresenter,
    private val success:(DirectSendBean) -> Unit,
    private val failure:() -> Unit,
    private val isShowDialog: Boolean,
    showDialog:Boolean,                 //是否需要dialog
    activity: Activity
) : NetworkCallbackImpl(showDialog,activity) {
    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val jsonObjectType = object : TypeToken<DirectSendBean>() {}.type
        // The entire response object is parsed, and the cast requires generateEntity to return a
        // DirectSendBean.
        val received = generateEntity(result.toString(), jsonObjectType) as DirectSendBean
        success(received)
    }

    override fun fail(t: Throwable?) {
        super.fail(t)
        failure()
    }
}
