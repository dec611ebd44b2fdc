/*
 * Immutable data holder pairing an order with one delivery trace entry, all strings.
 */
package com.velvevo.erp.ccb

data class FlipperTransportBean(
    val orderType: String,
    val deliveryTraceStatus: String,
    val orderId: String,
    val deliveryTraceMsg: String,
    val orderImgUrls: String,
    val deliveryTraceTime: String
)
