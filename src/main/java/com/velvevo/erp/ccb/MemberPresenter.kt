/*
 * Sends member-related POST requests through the shared network manager, each with a callback
 * bound to this presenter's activity. JSON object replies are parsed with Gson type tokens into
 * member beans and passed to caller lambdas, except the paged bean list, which goes to the
 * attached view. Recharge history expects a JSON array instead. Only the recharge call reports
 * errors and failures back to its caller.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

class MemberPresenter : BasePresenter<MemberView>() {

    /**
     * Shows the loading dialog by default and parses the whole object reply into one MemberBean.
     */
    fun getMemberPrice(url:String,isShowDialog:Boolean = true,success: (MemberBean) -> Unit) {
        PUBLIC_NETWORK_MANAGER.post(this, url, HashMap<String, String>(), object : NetworkCallbackImpl(isShowDialog,activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<MemberBean>() {}.type
                success(generateEntity(result.toString(), type))
            }
        })
    }

    /**
     * Parses the reply like getMemberPrice, but hides the dialog by default.
     */
    fun memberVerify(url:String,isShowDialog:Boolean = false,success: (MemberBean) -> Unit) {
        PUBLIC_NETWORK_MANAGER.post(this, url, HashMap<String, String>(), object : NetworkCallbackImpl(isShowDialog,activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<MemberBean>() {}.type
                success(generateEntity(result.toString(), type))
            }
        })
    }

    /**
     * Posts null params rather than an empty map; failure runs after the base handling for both
     * error-status replies and thrown failures.
     */
    fun rechageMember(url:String,isShowDialog:Boolean = false,success: () -> Unit,failure: () -> Unit = {}) {
        PUBLIC_NETWORK_MANAGER.post(this, url, null, object : NetworkCallbackImpl(isShowDialog,activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                success()
            }

            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                failure()
            }

            override fun fail(t: Throwable?) {
                super.fail(t)
                failure()
            }
        })
    }

    /**
     * Paging values travel as strings, e.g. pageIndex 2 with the default size sends "2" and "20".
     */
    fun getRedBeansList(url:String,direction:String,pageIndex: Int, pageSize: Int = 20, isShowDialog: Boolean = true) {
        val params = HashMap<String, String>()
        params["direction"] = direction
        params["pageIndex"] = pageIndex.toString()
        params["pageSize"] = pageSize.toString()
        PUBLIC_NETWORK_MANAGER.post(this, url, params, object : NetworkCallbackImpl(isShowDialog,activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDataBean<MemberBean>>() {}.type
                // The result goes to the view instead of a lambda, so callers receive it through
                // MemberView.beanListSuccess.
                mvpView.beanListSuccess(generateEntity(result.toString(), type))
            }
        })
    }

    fun rechargeMemberHistory(url:String,isShowDialog:Boolean = true,success:(List<MemberBean>)->Unit){
        PUBLIC_NETWORK_MANAGER.post(this, url, HashMap<String, String>(),object :NetworkCallbackImpl(isShowDialog,activity){
            // Overrides the array callback because this reply is a JSON array, not an object.
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                val type = object : TypeToken<List<MemberBean>>() {}.type
                success(generateList(result.toString(), type))
            }
        })
    }

}
