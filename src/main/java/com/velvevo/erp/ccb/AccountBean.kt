package com.velvevo.erp.ccb

/**
 * 资金明细的一条记录。direction 1 为收入（changeAmountIn），其他为支出（changeAmountOut）。
 * isClick is local: the row whose details are open.
 */
data class AccountBean(
    val categoryName: String = "",
    val createTime: String = "",
    val balance: String = "",
    val direction: Int = 0,
    val changeAmountIn: String = "",
    val changeAmountOut: String = "",
    val createEmpName: String = "",
    val code: String = "",
    val bizTime: String = "",
    val description: String = "",
    var isClick: Boolean = false
)
