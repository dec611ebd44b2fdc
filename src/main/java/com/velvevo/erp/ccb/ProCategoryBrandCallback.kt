/*
 * Builds category and brand lists from an object response and passes them to the success lambda,
 * along with the category code and name given at construction. A network failure also reaches the
 * presenter's view through proCategoryFail.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateList
import org.json.JSONObject
import java.util.ArrayList

class ProCategoryBrandCallback(
    private val presenter: ProductPresenter,
    private val success: (categoryCode:String?,categoryName:String?,category:List<CategoryBean>,brand:List<BrandBean>,categoryPageName:String)->Unit,
    private val categoryCode: String,
    private val categoryName: String,
    private val isShowDialog: Boolean,
    isShowLoading: Boolean, activity: Activity
) :
    NetworkCallbackImpl(isShowLoading, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val categoryType = ProCategoryBrandCategoryType().type
        val brandType = ProCategoryBrandBrandType().type

        val categoryJsonArray = result.optJSONArray("category")
        // A missing or non-array key leaves that list empty rather than failing, and the same
        // holds for brand.
        val category: List<CategoryBean> = if (categoryJsonArray !=null) generateList(categoryJsonArray.toString(), categoryType) else ArrayList()
        val brandJsonArray = result.optJSONArray("brand")
        val brand: List<BrandBean> = if (brandJsonArray !=null) generateList(brandJsonArray.toString(), brandType) else ArrayList()

        // The page name slot is passed as an empty string.
        success.invoke(categoryCode,categoryName,category,brand,"")
    }

    override fun fail(t: Throwable?) {
        super.fail(t)
        presenter.mvpView.proCategoryFail()
    }
}
