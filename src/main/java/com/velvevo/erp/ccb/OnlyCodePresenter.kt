/*
 * Posts the unique code to the given url with the loading dialog shown, and reports to the view
 * either the parsed OCBean or null.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * 唯一码查询
 */
class OnlyCodePresenter : BasePresenter<OnlyCodeView>() {

    /**
     * The view gets the result, or null when the server has no record of the code.
     */
    fun queryOnlyCode(url: String, code: String) {
        val map = HashMap<String, String>()
        map["uniqueCode"] = code
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, activity) {
            // This callback carries no JSON, so the view gets null.
            override fun success() {
                super.success()
                mvpView.queryOnlyCodeSuccess(null)
            }

            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The whole reply is parsed as an OCBean.
                mvpView.queryOnlyCodeSuccess(generateEntity(result.toString(), object : TypeToken<OCBean>() {}.type))
            }
        })
    }
}
