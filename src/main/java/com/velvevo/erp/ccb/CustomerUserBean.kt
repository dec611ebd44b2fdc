/*
 * Immutable name and id pair, delivered in lists by proCustomerSelect.
 */
package com.velvevo.erp.ccb

data class CustomerUserBean(
        val name: String,
        val id: String
)
