/*
 * Holds one activity row decoded from the JSON array that preOrdActivity receives.
 */
package com.velvevo.erp.ccb

data class PreOrdActivityBean(
    val code: String,
    val begDate: String,
    val endDate: String,
    val name: String,
    val id: String,
    val depositDeductTypeName: String,
    val status: Int
)
