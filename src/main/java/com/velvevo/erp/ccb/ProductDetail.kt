/*
 * Holds one product line of an order: links, ids, quantities, prices and send status, mostly as
 * strings, plus a numeric gift type with its description.
 */
package com.velvevo.erp.ccb

/**
 * Equality and hashCode cover every property, including the mutable sendId, so reassigning it
 * changes the hash of an instance already stored in a hash set or map key.
 */
data class ProductDetail(
    val productImgUrl: String,
    val productUrl: String,
    val productId: String,
    val orderQty: String,
    val orderPrice: String,
    val productName: String,
    val skuPrice: String,
    val skuQty: String,
    var sendId: String,
    val sendCode: String,
    val giftType: Int,
    val spec: String,
    val unit: String,
    val productCode: String,
    val giftTypeDesc: String,
    val taxPrice: String,
    val productPrice: String,
    val productQty: String,
    val returnProductQty: String,
    val orderProductQty: String,
    val sendStatus: String,
    val id: String,
    val sendStatusDesc: String,
    val productDescription: String,
    val minProduceDate: String,
    val periodKey: String
)
