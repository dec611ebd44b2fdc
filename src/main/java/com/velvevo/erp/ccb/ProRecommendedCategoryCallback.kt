/*
 * Handles the recommended-category response. The page name and the "category" array, parsed into
 * CategoryBean items, are passed to the success lambda. Failures and error statuses use only the
 * base handling.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateList
import org.json.JSONObject

class ProRecommendedCategoryCallback(private val presenter: ProductPresenter,
                                  private val success:(categoryPageName:String?,
                                                       categories : MutableList<CategoryBean>) ->Unit,
                                  private val isShowDialog : Boolean,
                                  isShowDialog1: Boolean,
                                  activity: Activity)
    : NetworkCallbackImpl(isShowDialog1,activity){

    /**
     * 成功
     */
    override fun successAny(result: JSONObject) {
        super.successAny(result)
        // getString and getJSONArray throw JSONException when their key is absent. Both
        // "categoryPageName" and "category" must therefore be present for the lambda to run.
        val categoryPageName = result.getString("categoryPageName")

        val categoryJArr = result.getJSONArray("category")

        val successType = ProRecommendedCategoryCategoryType().type


        success.invoke(categoryPageName,categoryJArr.toString().generateList(successType))
    }


}
