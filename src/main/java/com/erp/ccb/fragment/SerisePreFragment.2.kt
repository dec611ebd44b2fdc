package com.erp.ccb.fragment

const val NOTIFY_PRODUCT_PRE_DETAIL = "NOTIFY_PRODUCT_PRE_DETAIL"
//预约分期
const val NOTIFY_PRE_ADD_CART_MORE = "NOTIFY_PRE_ADD_CART_MORE"
//预约分期 清空购物车
const val NOTIFY_PRE_CLEAR_SERISE_ALL = "NOTIFY_PRE_CLEAR_SERISE_ALL"

//预约 分期的id
const val BUNDLE_POD_RESERVE_PRODUCT_ID = "reserveProductId"
/**
 * Sender and reader of the bundle must use this exact key string.
 */
const val BUNDLE_POD_RESERVE_ID = "reserveId"
