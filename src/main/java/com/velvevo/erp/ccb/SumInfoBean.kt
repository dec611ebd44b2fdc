package com.velvevo.erp.ccb

/**
 * 合计总金额和总数量
 */
data class SumInfoBean(
    val totalQty: String,
    val totalAmount: String
)
