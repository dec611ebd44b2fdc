/*
 * Immutable value holder of code, name and id, compared field by field.
 */
package com.velvevo.erp.ccb

data class SupplierBean(
    val code: String,
    val name: String,
    val id: String
)
