/*
 * Row view types: ad slot row and brand list row.
 */
package com.erp.ccb.fragment

const val CONTROL_AREA_VIEW_TYPE_AD = 0
const val CONTROL_AREA_VIEW_TYPE_LIST = 1
