package com.erp.ccb.activity.home

/**
 * Row types of the control-area list: ControlListRecyclerItem matches CONTROL_VIEW_TYPE_LIST and
 * ControlHeadRecyclerItem matches CONTROL_VIEW_TYPE_TITLE.
 */
const val CONTROL_VIEW_TYPE_AD = 0
const val CONTROL_VIEW_TYPE_LIST = 1
const val CONTROL_VIEW_TYPE_TITLE = 2
const val BUNDLE_PA_BRAND_NAME = "brandName"
/**
 * Same key as the "orderType" literal in the list item's click bundle.
 */
const val BUNDLE_PA_TYPE = "orderType"
