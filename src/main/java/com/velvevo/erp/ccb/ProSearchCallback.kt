/*
 * Handles the product search response. It reads a paged product object plus brand and category
 * arrays, parses each with its own type token, and hands all three to the success lambda.
 * Transport failure and error status both call the failure lambda first and then the base
 * handling. The default failure lambda does nothing. listRecycler is the recycler given to the
 * base class.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import org.json.JSONObject

class ProSearchCallback(private val presenter: ProductPresenter,
                        private val success:(pageDataBean:PageDataBean<ProductBean>?,
                                             categoryBeans : MutableList<CategoryBean>?,
                                             brandBeans: MutableList<BrandBean>?) ->Unit,
                        private val failure:()-> Unit = ProSearchNoOp,
                        private val isShowDialog : Boolean,
                        recycler: VelveVoRecyclerView,
                        isShowDialog1: Boolean,
                        activity: Activity,
                        listRecycler: VelveVoRecyclerView)
    : NetworkCallbackImpl(isShowDialog1,activity,listRecycler){

    /**
     * 成功
     */
    override fun successAny(result: JSONObject) {
        super.successAny(result)

        // "products", "brands" and "categories" are all read with get methods. If any one is
        // missing or has the wrong JSON type, JSONException is thrown before parsing and the
        // lambda never runs.
        val newJArr = result.getJSONObject("products")
        val successType = ProSearchSuccessAnyType().type

        val brandsJArr = result.getJSONArray("brands")
        val brandsType = ProSearchBrandType().type

        val categoriesJArr = result.getJSONArray("categories")
        val categoriesType = ProSearchCategoryType().type



        // The results and the lambda's parameters are declared nullable, so receivers must handle
        // null page data or lists.
        val pageDataBean :PageDataBean<ProductBean>? = newJArr.toString().generateEntity(successType)
        val categoryBeans: MutableList<CategoryBean>? = categoriesJArr.toString().generateList(categoriesType)
        val brandBeans: MutableList<BrandBean>? = brandsJArr.toString().generateList(brandsType)


        success.invoke(pageDataBean,categoryBeans,brandBeans)
    }

    /**
     * 失败
     */
    override fun fail(t: Throwable?) {
        // Calling failure before super lets the caller react before the base class's own failure
        // handling.
        failure.invoke()
        super.fail(t)
    }

    /**
     * 返回错误状态
     */
    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
        failure.invoke()
        super.successError(result, errorMsg, status)
    }


}
