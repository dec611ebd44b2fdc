/*
 * Handles the recommended-brand response. The "brand" array is turned into BrandBean items and
 * passed to the success lambda. Failures and error statuses use only the base handling.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateList
import org.json.JSONObject

class ProRecommendedBrandCallback(private val presenter: ProductPresenter,
                                  private val success:(brands : MutableList<BrandBean>) ->Unit,
                                  private val isShowDialog : Boolean,
                                  isShowDialog1: Boolean,
                                  activity: Activity)
    : NetworkCallbackImpl(isShowDialog1,activity){

    /**
     * 成功
     */
    override fun successAny(result: JSONObject) {
        super.successAny(result)

        val successType = ProRecommendedBrandBrandType().type

        // getJSONArray throws JSONException if "brand" is missing or not an array. In that case
        // the success lambda is never called.
        val brandJArr = result.getJSONArray("brand")

        success.invoke(brandJArr.toString().generateList(successType))
    }

}
