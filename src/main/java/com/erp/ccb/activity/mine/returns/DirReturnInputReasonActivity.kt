package com.erp.ccb.activity.mine.returns

//  isShadeEditButton：true 表示隐藏编辑按钮
const val BUNDLE_ORDER_RETURN_PRO_LIST = "return_select_pro_list"
/**
 * Senders and readers of the bundle must share this exact key string.
 */
const val BUNDLE_IS_SHADE_EDIT_BUTTON = "isShadeEditButton"
const val BUNDLE_IS_MODIFY = "isModify"
