/*
 * Holds one coupon's data; four fields are var, so callers can update them in place after
 * construction.
 */
package com.velvevo.erp.ccb

import java.util.ArrayList

/**
 * Generated equals and hashCode include the var fields, so mutating them changes equality.
 */
data class MemberCoupon(
    val id: String,
    val title: String,
    val value: String,
    var getFlag: Int,
    val couponThreshold: String,
    val useNote: String,
    val begDate: String,
    val endDate: String,
    val num: String,
    val productGroupId: String,
    val description: String,
    var optimizationProduct: ArrayList<CouponProBean>,
    val categoryName: String,
    val status: String,
    var isClick: Boolean,
    var isGain: Boolean
)
