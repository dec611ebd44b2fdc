/*
 * Immutable data holder pairing a list of ProductBean with a Content value.
 */
package com.erp.ccb.util

import com.velvevo.erp.ccb.ProductBean

data class SupplierListBean(
    val productList: List<ProductBean>,
    val content: Content
)
