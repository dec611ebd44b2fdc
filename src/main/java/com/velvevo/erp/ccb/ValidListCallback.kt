/*
 * Expects the response to be a top-level JSON array and parses it into ProductBean items passed to
 * success. Only successArray is overridden, so other outcomes get no handling here beyond the
 * base.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateList
import com.google.gson.reflect.TypeToken
import org.json.JSONArray

//查询有效/失效商品
internal class ValidListCallback(
    private val presenter: CartPresenter,
    private val success: (List<ProductBean>) -> Unit,
    showDialog:Boolean,                                 //是否需要dialog
    activity: Activity): NetworkCallbackImpl(showDialog,activity) {
    override fun successArray(result: JSONArray) {
        super.successArray(result)
        // The TypeToken keeps the List<ProductBean> element type available for generic parsing.
        var jsonObjectType = object : TypeToken<List<ProductBean>>() {}.type
        var received = generateList<ProductBean>(result.toString(), jsonObjectType)
        success(received)
    }
}
