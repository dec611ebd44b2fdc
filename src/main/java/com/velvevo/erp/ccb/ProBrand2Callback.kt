/*
 * Reads the "brand" array of an object response as a BrandBean list and hands it to the success
 * lambda.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateList
import org.json.JSONArray
import org.json.JSONObject

class ProBrand2Callback(
    private val presenter: ProductPresenter,
    private val success: (List<BrandBean>) -> Unit,
    private val isShowDialog: Boolean,
    isShowLoading: Boolean, activity: Activity
) :
    NetworkCallbackImpl(isShowLoading, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val type = ProBrand2SuccessAnyBrandType().type
        // Unlike optJSONArray, getJSONArray throws JSONException when "brand" is missing or is not
        // an array.
        val jsonArray: JSONArray = result.getJSONArray("brand")
        success.invoke(generateList(jsonArray.toString(), type))
    }
}
