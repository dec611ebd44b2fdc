package com.erp.ccb.activity.mine.order

/**
 * Bundle keys for the order data passed to the order cash page.
 */
const val BUNDLE_ORDER_ID = "orderId"
const val BUNDLE_ORDER_AMOUNT = "transferAmount"
const val BUNDLE_ORDER_MATURITYTIME = "maturityTime"
const val BUNDLE_ORDER_PAY_TYPE = "payOrderType"
const val BUNDLE_ORDER_BALANCE = "availableBalance"
