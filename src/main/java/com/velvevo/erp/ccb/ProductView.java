package com.velvevo.erp.ccb;

import com.velvevo.pub.BaseView;

import java.util.List;

/**
 * Every callback has an empty default body, so an implementing view overrides only the results it
 * handles. A Java interface, so that views may take the lists as List or as MutableList.
 */
public interface ProductView extends BaseView {

    /****获取供应商列表****/
    default void proSupplierSuccess(PageDatasBean<ProSupplier> pageDataBean) {}

    /****获取最新品列表****/
    default void proNewListSuccess(PageDatasBean<ProductBean> pageDataBean) {}

    /****获取商品欲购列表****/
    default void proPurchaseListSuccess(FlashSaleBean flashSaleBean) {}

    /****获取首页搜索类目、品牌 成功****/
    default void proCategoryBrandSucess(String code, String name, List<CategoryBean> catrgoryList,
                                        List<BrandBean> brandList, String categoryPageName) {
    }

    /** categoryPageName is "" when the caller gives none. */
    default void proCategoryBrandSucess(String code, String name, List<CategoryBean> catrgoryList,
                                        List<BrandBean> brandList) {
        proCategoryBrandSucess(code, name, catrgoryList, brandList, "");
    }

    /****获取品牌列表****/
    default void proBrandSuccess(PageDatasBean<ProBrandBean> pageDataBean) {
    }

    /****获取类目列表****/
    default void proCategorySuccess(List<ProCategoryBean> beanList, String parentId) {
    }

    /****获取属性****/
    default void proPropertySuccess(List<ProPropertyBean> beanList) {
    }

    default void productListSuccess(PageDatasBean<ProductBean> pageDataBean) {
    }

    /**
     * Called instead of the one-argument overload when the response carries a non-empty "title".
     */
    default void productListSuccess(PageDatasBean<ProductBean> pageDataBean, String title) {
    }

    /**
     * Called for an error reply; productListFailure covers requests that failed outright.
     */
    default void productListSuccessError() {
    }

    default void productListFailure() {
    }

    /*** 获取类目失败 */
    default void proCategoryFail() {

    }

    /*** 获取类目错误 */
    default void proCategorySuccessError() {

    }

    /**** 获取商品详情
     * @param productBean 商品信息* */
    default void proDetailSuccess(ProductBean productBean) {

    }
}
