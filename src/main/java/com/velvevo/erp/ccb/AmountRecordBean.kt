/*
 * Holds one record's amount, creation time and name, all as strings.
 */
package com.velvevo.erp.ccb

data class AmountRecordBean(
    val amount: String,
    val createTime: String,
    val name: String
)
