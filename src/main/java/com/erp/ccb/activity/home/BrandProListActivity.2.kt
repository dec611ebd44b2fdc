package com.erp.ccb.activity.home

/**
 * The delegate's isForViewType and getItemViewType use these values to pick the layout for each
 * item.
 */
const val CONTROL_VIEW_TYPE_BRAND_AD = 0
const val CONTROL_VIEW_TYPE_BRAND_LIST = 1

const val BUNDLE_EVENT_URL = "BUNDLE_EVENT_URL"//链接
const val BUNDLE_EVENT_DETAIL_URL = "BUNDLE_EVENT_DETAIL_URL"//活动详情
const val BUNDLE_EVENT_TITLEBAR_NAME = "BUNDLE_EVENT_TITLEBAR_NAME"//活动名称
const val BUNDLE_EVENT_ID = "BUNDLE_EVENT_ID"//活动id
