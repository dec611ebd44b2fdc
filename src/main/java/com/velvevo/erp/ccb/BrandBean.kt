/*
 * Holds one brand entry with its image, codes, count and category.
 */
package com.velvevo.erp.ccb

data class  BrandBean(
    val imgUrl: String,
    val code: String,
    val brandId: String,
    val name: String,
    val count: String,
    val id: String,
    var categoryCode: String,
    var categoryName: String
)
