/*
 * Handles the category-page response. After the base callback's success handling, it turns the
 * "category" and "brand" arrays into bean lists and reads the page name. It stores that name in
 * shared preferences and passes the lists and the name to the success lambda. Transport failures
 * and error statuses skip the lambda and notify the presenter's view instead. Only isShowDialog1
 * reaches the base class.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateList
import com.velvevo.pub.util.putSharedPreString
import org.json.JSONObject

class ProCategoryPageCallback(private val presenter: ProductPresenter,
                              private val success:(quickCode : String?,
                                                   logo:String?,
                                                   categories: MutableList<CategoryBean>,
                                                   brands: MutableList<BrandBean>,
                                                   categoryPageName: String?) -> Unit,
                              private val isShowDialog : Boolean,
                              isShowDialog1: Boolean,
                              activity: Activity)
    : NetworkCallbackImpl(isShowDialog1,activity){

    /**
     * 成功
     */
    override fun successAny(result: JSONObject) {
        super.successAny(result)

        val categoryType =ProCategoryPageCategoryType().type
        val brandType = ProCategoryPageBrandType().type

        // If "category" is missing or not an array, optJSONArray returns null. If parsing yields
        // null, the elvis also applies. Either way the result is an empty mutable list, never
        // null.
        val categories : MutableList<CategoryBean> =
                result.optJSONArray("category")?.toString()?.generateList(categoryType)?: mutableListOf()
        val brands :MutableList<BrandBean> =
                result.optJSONArray("brand")?.toString()?.generateList(brandType)?: mutableListOf()

        // An absent key and a JSON null both give an empty string, so a non-null string is always
        // stored and passed on.
        val categoryPageName = if (result.isNull("categoryPageName")) ""
         else  result.optString("categoryPageName")

        //保存categoryPageName 到SharedPreferences
        putSharedPreString("categoryPageName",categoryPageName)



        // Quick code and logo are always empty strings here. Only the lists and the page name come
        // from the response.
        success.invoke("","",categories,brands,categoryPageName)

    }

    /**
     * 失败
     */
    override fun fail(t: Throwable?) {
        super.fail(t)
        presenter.mvpView.proCategoryFail()
    }

    /**
     * 返回错误状态
     */
    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
        super.successError(result, errorMsg, status)
        presenter.mvpView.proCategorySuccessError()
    }


}
