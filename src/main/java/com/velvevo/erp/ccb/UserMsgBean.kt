/*
 * Carries account figures as strings and order counts as Ints; only availableBalance is var, so it
 * alone can change after construction.
 */
package com.velvevo.erp.ccb

data class UserMsgBean(
    val couponTotalCount: String,
    val balance: String,
    val pointsTotalAmount: String,
    val couponTotalAmount: String,
    var availableBalance: String,
    val isHaveTcAuth: String,
    val supplyBalance: String,
    val supplyAvailableBalance: String,
    val pendingOrderCount: Int,
    val deliveredOrderCount: Int,
    val receiveOrderCount: Int
)
