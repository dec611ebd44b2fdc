package com.velvevo.erp.ccb

/**
 * 活动（专题）详情：活动信息与分类商品
 */
data class AdDetailBean(
    val materialInfo: MaterialInfoBean,
    val categoryProductInfo: List<CategoryProductInfoBean>
)
