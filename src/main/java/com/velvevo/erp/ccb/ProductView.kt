package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

/**
 * Every callback has an empty default body, so an implementing view overrides only the results it
 * handles.
 */
interface ProductView : BaseView {

    /****获取供应商列表****/
    fun proSupplierSuccess(pageDataBean: PageDataBean<ProSupplier>) {}

    /****获取最新品列表****/
    fun proNewListSuccess(pageDataBean: PageDataBean<ProductBean>) {}

    /****获取商品欲购列表****/
    fun proPurchaseListSuccess(flashSaleBean: FlashSaleBean) {}

    /****获取首页搜索类目、品牌 成功****/
    fun proCategoryBrandSucess(code: String, name: String, catrgoryList: List<CategoryBean>?,
                               brandList: List<BrandBean>?, categoryPageName: String = "") {
    }

    /****获取品牌列表****/
    fun proBrandSuccess(pageDataBean: PageDataBean<ProBrandBean>) {
    }

    /****获取类目列表****/
    fun proCategorySuccess(beanList: List<ProCategoryBean>?, parentId: String) {
    }

    /****获取属性****/
    fun proPropertySuccess(beanList: List<ProPropertyBean>) {
    }

    fun productListSuccess(pageDataBean: PageDataBean<ProductBean>) {
    }

    /**
     * Called instead of the one-argument overload when the response carries a non-empty "title".
     */
    fun productListSuccess(pageDataBean: PageDataBean<ProductBean>, title: String) {
    }

    /**
     * Called for an error reply; productListFailure covers requests that failed outright.
     */
    fun productListSuccessError() {
    }

    fun productListFailure() {
    }

    /*** 获取类目失败 */
    fun proCategoryFail() {

    }

    /*** 获取类目错误 */
    fun proCategorySuccessError() {

    }

    /**** 获取商品详情
     * @param productBean 商品信息* */
    fun proDetailSuccess(productBean: ProductBean) {

    }
}
