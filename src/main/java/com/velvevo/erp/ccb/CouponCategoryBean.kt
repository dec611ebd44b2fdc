/*
 * Groups coupons under one category, carrying its id, name and coupon list.
 */
package com.velvevo.erp.ccb

data class CouponCategoryBean (
    val categoryId: String,
    val categoryName: String,
    val couponList: List<CouponBean>
)
