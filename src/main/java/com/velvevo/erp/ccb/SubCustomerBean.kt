/*
 * Immutable value holder for area, code, name, id, use status and status name.
 */
package com.velvevo.erp.ccb

data class SubCustomerBean(
    val area: String,
    val code: String,
    val useStatusName: String,
    val name: String,
    val id: String,
    val useStatus: Int
)
