package com.erp.ccb.fragment

/**
 * 轮播图
 */
const val HOME_VIEW_TYPE_AD = 0
/**
 * 按钮
 */
const val HOME_VIEW_TYPE_BUTTON = 1
/**
 * 轮播图下面的广告
 */
const val HOME_VIEW_TYPE_MID_AD = 2
/**
 * 供应商
 */
var HOME_VIEW_TYPE_SUPPLIER = 3
/**
 * 商品头
 */
var HOME_VIEW_TYPE_PRO_HEAD = 4
/**
 * 活动头
 */
var HOME_VIEW_TYPE_BRAND_HEAD = 6
/**
 * 商品
 */
var HOME_VIEW_TYPE_PRO = 5

/**
 * 活动
 */
var HOME_VIEW_TYPE_BRAND_LIST = 7
/**
 * 参与品牌表格
 */
var HOME_VIEW_TYPE_RECYCLER_RECOMMEND = 9
/**
 * 特卖表格
 */
var HOME_VIEW_TYPE_RECYCLER_PURCHASE = 8
/**
 * 品牌推荐
 */
var HOME_VIEW_TYPE_BRAND_RECOMMEND = 10
/**
 * 能够购买的商品头
 */
const val HOME_VIEW_TYPE_THEME_HEAD = 11
/**
 * 能够购买的商品列表
 */
const val HOME_VIEW_TYPE_THEME_LIST = 12

/**
 * Bundle key for a web page address; the sending and receiving screens must both use this exact
 * string.
 */
const val BUNDLE_EVENT_WEBVIEW_URL = "BUNDLE_EVENT_WEBVIEW_URL"
