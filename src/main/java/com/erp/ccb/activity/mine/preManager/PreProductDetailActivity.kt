package com.erp.ccb.activity.mine.preManager

// 从预订单产品添加页跳转过来
const val ACTIVITY_FROM_PRE_ORD_PRODUCT = "PreOrdProductActivity"
// 从预订单添加商品下的购物车跳转过来 PreOrdCartActivity
const val ACTIVITY_FROM_PRE_ORD_CART = "PreOrdCartActivity "

// 预订单产品添加页参数
const val BUNDLE_POD_RESERVE_ID = "reserveId"
const val BUNDLE_POD_RESERVE_PRODUCT_ID = "reserveProductId"
const val BUNDLE_POD_POSITION = "position"
/**
 * Same key as BUNDLE_POD_RESERVE_ID, so both name one extra.
 */
const val BUNDLE_POCA_RESERVE_ID = "reserveId"
