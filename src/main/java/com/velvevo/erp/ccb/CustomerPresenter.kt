package com.velvevo.erp.ccb

/**
 * Receivers match on these string values, not the constant names, so changing a value breaks any
 * listener comparing the old text.
 */
const val NOTIFY_CUSTOMER_ADD = "NOTIFY_CUSTOMER_ADD"
const val NOTIFY_CUSTOMER_SUPPLIER_ADD = "NOTIFY_CUSTOMER_SUPPLIER_ADD"

const val NOTIFY_CUSTOMER_MANAGER = "NOTIFY_CUSTOMER_MANAGER"
const val NOTIFY_MY_CUSTOMER = "NOTIFY_BALANCE_ACCOUNT"
