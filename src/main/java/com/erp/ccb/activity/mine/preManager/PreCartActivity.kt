package com.erp.ccb.activity.mine.preManager

/**
 * Listeners must match these exact key strings, including the spelling.
 */
const val NOTIFY_CHANGE_PRE_PRODUCT_ADD = "NOTIFY_CHANGE_PRE_PRODUCT_ADD"
const val NOTIFY_CHANGE_PRE_PRODUCT_DELLET = "NOTIFY_CHANGE_PRE_PRODUCT_DELLET"
