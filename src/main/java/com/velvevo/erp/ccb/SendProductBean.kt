/*
 * Holds one sent product line with price, quantity and status.
 */
package com.velvevo.erp.ccb

/**
 * Only giftType is numeric; price and quantity stay strings.
 */
data class SendProductBean(
    val productImgUrl: String,
    val sendId: String,
    val productId: String,
    val giftType: Int,
    val productName: String,
    val spec: String,
    val unit: String,
    val productCode: String,
    val giftTypeDesc: String,
    val taxPrice: String,
    val orderQty: String,
    val sendStatus: String,
    val id: String,
    val sendStatusDesc: String
)
