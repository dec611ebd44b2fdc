/*
 * Return status code and text, with products grouped into nested lists.
 */
package com.velvevo.erp.ccb

data class ReturnBean(
    val salesReturnSize: Int,
    val orderStatues: Int,
    val orderStatuesDesc: String,
    val productList: List<List<ProductBean>>
)
