/*
 * Immutable category code, id and name paired with its products.
 */
package com.velvevo.erp.ccb

data class CategoryProductInfoBean(
        val code: String,
        val `data`: List<ProductBean>,
        val id: String,
        val name: String
)
