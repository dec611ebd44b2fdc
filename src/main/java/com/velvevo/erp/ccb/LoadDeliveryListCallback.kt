/*
 * Handles the deliverable-list response. It first syncs the stored sp_cart_num count from
 * sumInfo.totalQty, then parses the list array into ProductBean items for success. fail leads to
 * the failure lambda, and responses routed to successError lead to the error lambda, each after
 * the base handling.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateList
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

//直送可配送列表
internal class LoadDeliveryListCallback(
    private val presenter: CartPresenter,
    private val success: (List<ProductBean>)->Unit,
    private val failure: ()->Unit,
    private val error: ()->Unit,
    private val isShowDialog: Boolean,
    showDialog:Boolean,                 //是否需要dialog
    activity: Activity
) : NetworkCallbackImpl(showDialog,activity) {
    override fun successAny(result: JSONObject) {
        super.successAny(result)
        // This requires sumInfo to be present, because optJSONObject returns null without it.
        val cartNum =  result.optJSONObject("sumInfo").optString("totalQty")
        // The count is stored and add_cart_num is broadcast only when the value differs from what
        // is saved.
        if (cartNum != getSharedPreString("sp_cart_num", "")) {
            putSharedPreString("sp_cart_num", cartNum)
            notifyReceivers("add_cart_num")
        }
        // A missing or empty list still calls success, with an empty ArrayList, so each successful
        // response delivers a list.
        if(result.optJSONArray("list")!=null && result.optJSONArray("list").length()>0){
            val jsonObjectType = object : TypeToken<List<ProductBean>>() {}.type
            // Only the list array is re-serialized and parsed, not the whole response.
            val received = generateList<ProductBean>(result.optJSONArray("list").toString(), jsonObjectType)
            success(received)
        }else{
            success(arrayListOf())
        }

    }
    override fun fail(t: Throwable?) {
        super.fail(t)
        failure()
    }

    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
        super.successError(result, errorMsg, status)
        error()
    }

}
