/*
 * Holds the saved, ordered and sent quantity strings plus a total count.
 */
package com.velvevo.erp.ccb

data class PreOrdCartBean(
    val saveQty: String,
    val orderQty: String,
    val sendQty: String,
    val totalCount: String


)
