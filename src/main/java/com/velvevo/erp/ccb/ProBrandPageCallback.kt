/*
 * Splits an object response into category and brand lists plus a page name. It stores the name in
 * shared preferences and passes everything to the success lambda. Failures and error responses
 * reach the presenter's view after the base class runs.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateList
import com.velvevo.pub.util.putSharedPreString
import org.json.JSONObject
import java.util.ArrayList

class ProBrandPageCallback(
    private val presenter: ProductPresenter,
    private val success: (categoryCode: String?, categoryName: String?, category: List<CategoryBean>, brand: List<BrandBean>, categoryPageName: String) -> Unit,
    private val isShowDialog: Boolean,
    isShowLoading: Boolean, activity: Activity
) :
    NetworkCallbackImpl(isShowLoading, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val categoryType = ProBrandPageCategoryType().type
        val brandType = ProBrandPageBrandType().type
        val categoryJsonArray = result.optJSONArray("category")
        // optJSONArray gives null when "category" is missing or is not an array, so the list falls
        // back to empty.
        val category: List<CategoryBean> = if (categoryJsonArray !=null) generateList(categoryJsonArray.toString(), categoryType) else ArrayList()
        val brandJsonArray = result.optJSONArray("brand")
        val brand: List<BrandBean> = if (brandJsonArray !=null) generateList(brandJsonArray.toString(), brandType) else ArrayList()
        // isNull is true for both a missing key and JSON null, so either case yields an empty
        // name.
        var categoryPageName = if (!result.isNull("categoryPageName")) result.optString("categoryPageName") else ""
        // remember the page title for later screens
        putSharedPreString("categoryPageName", categoryPageName)
        // Code and name go out as empty strings.
        success.invoke("", "", category, brand, categoryPageName)
    }

    override fun fail(t: Throwable?) {
        super.fail(t)
        presenter.mvpView.proCategoryFail()
    }

    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
        super.successError(result, errorMsg, status)
        presenter.mvpView.proCategorySuccessError()
    }
}
