/*
 * Groups ProductBean entries under one dcId and dcName, with the total kept as text.
 */
package com.velvevo.erp.ccb

data class SCListBean(
    val dcId: String,
    val dcName: String,
    val fsoSpecialProductDtos: ArrayList<ProductBean>,
    val totalAmount: String
)
