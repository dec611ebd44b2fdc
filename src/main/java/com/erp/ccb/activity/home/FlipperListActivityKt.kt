/*
 * Type codes matching each list entry to the delegate that draws it.
 */
package com.erp.ccb.activity.home

const val FLIPPER_VIEW_TYPE_AD = 0x00
const val FLIPPER_VIEW_TYPE_LIST = 0x01
