package com.velvevo.erp.ccb

import java.util.ArrayList

/**
 * Data class equality includes the var fields, so changing isClick, isGain, selected or the dates
 * changes equals and hashCode. couponlist nests further CouponBean entries.
 */
data class CouponBean(
/*
 * 优惠券id:	id
 * 满减金额:	couponThreshold
 * 活动名称:	description
 */
    val num: Int,
    val limitNum: Int,  // 用户领取上限
    val timeValue: Int,  // 过期时间
    val posterId: String,  // 海报图片id
    val couponThreshold: Double,//满减金额
    val giveAwayType: Int,  // 满赠券类型，1通用满赠券  2用户满赠券
    val isOverlappingCoupons: Boolean, // 是否可叠加，true为可以叠加
    val stock: Int,  // 多通道满赠券的库存 0--无限量
    var isClick: Boolean,  // 用来记录领券中心哪些优惠券已被领取
    var isGain: Boolean,  // 记录该优惠券是一次性优惠券还是多方式优惠券  true为一次性
    val code: String,
    var selected: String,
    val status: String, // 0--使用关闭    1--使用开启
    val value: String,
    val description: String,
    val categoryName: String,
    val useNote: String,  // 使用说明
    var begDate: String,  // 开始时间
    var endDate: String,  // 结束时间
    val id: String,//优惠券ID
    val productGroupId: String,
    val categoryId: String,
    val couponlist: List<CouponBean>,
    var optimizationProduct: ArrayList<CouponProBean>
)
