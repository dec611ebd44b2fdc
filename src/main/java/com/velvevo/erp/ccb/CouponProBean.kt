/*
 * Describes one product in a coupon's optimizationProduct list: image, ids and service kind.
 */
package com.velvevo.erp.ccb

data class CouponProBean(
    val imgUrl: String,
    val productId: String,
    val supplierId: String,
    val isService: Boolean,
    val serviceType: String
)
