/*
 * Immutable value wrapping a list of cart id strings, compared by content.
 */
package com.velvevo.erp.ccb

data class CartIdsBean(
    val cartIds: List<String>
)
