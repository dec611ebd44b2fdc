/*
 * Holds a product category with its subcategories, brands and mutable display flags.
 */
package com.velvevo.erp.ccb

/**
 * Both display flags default to false when omitted.
 */
data class ProCategoryBean(
        var isClick: Boolean,
        var id: String,
        var code: String,
        var name: String,
        var isParent: Boolean,
        var categoryList: List<CategoryBean>,
        var brandList: List<BrandBean>,
        var isShowBottomRight: Boolean = false,//是否显示底部的tab
        var isShowTopRight: Boolean = false//判断是否显示右方上面的标题item
)
