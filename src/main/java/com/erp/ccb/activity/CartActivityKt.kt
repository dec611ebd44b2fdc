/*
 * Intent extra keys that CartActivity reads in onCreate.
 */
package com.erp.ccb.activity

//购物车页面参数
const val BUNDLE_CART_IS_FROM_ORDER = "BUNDLE_CAR_IS_FROM_ORDER"
const val BUNDLE_CAR_CURRENT_ITEM = "BUNDLE_CAR_CURRENTITEM"
const val BUNDLE_CART_IDS = "BUNDLE_CART_IDS"
