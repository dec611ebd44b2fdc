package com.erp.ccb.base

/**
 * Toolbar mode codes 0 to 10; each must stay distinct so modes never collide.
 */
const val TOOLBAR_BACK_TITLE: Int = 0
const val TOOLBAR_BACK_TITLE_TEXT: Int = 1
const val TOOLBAR_BACK_SEARCH_TEXT: Int = 2
const val TOOLBAR_BACK_SEARCH_CART: Int = 3
const val TOOLBAR_BACK_SEARCH_CART_TYPE: Int = 4
const val TOOLBAR_BACK_RADIO_GROUP: Int = 5
const val TOOLBAR_BACK_TITLE_CART: Int = 6
const val TOOLBAR_BACK_TITLE_SEARCH_TEXT: Int = 7
const val TOOLBAR_BACK_SEARCH_SCAN: Int = 8
const val TOOLBAR_BACK_TITLE_SETTING: Int = 9
const val TOOLBAR_BACK_SEARCH2_TEXT: Int = 10
