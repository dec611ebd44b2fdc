/*
 * Immutable value holding one brand's name, id, show-more status string and its products.
 */
package com.velvevo.erp.ccb

data class BrandsBean(
    val name: String,
    val showMoreStatus: String,
    val id: String,
    val productList: List<ProductBean>
)
