package com.velvevo.erp.ccb

/**
 * 合计总金额和总数量
 */
data class SumInfo(
    val totalQty: String,
    val totalAmount: String
)
