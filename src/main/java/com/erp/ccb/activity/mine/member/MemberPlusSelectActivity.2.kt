package com.erp.ccb.activity.mine.member

/**
 * Keys for recharge details passed in a Bundle; sender and receiver must use these same strings.
 */
const val BUNDLE_RECHARGE_MATURITY_DATE = "maturityDate"
const val BUNDLE_RECHARGE_AVAILABLE_BALANCE = "availableBalance"
const val BUNDLE_RECHARGE_IS_MEMBER = "isMember"
const val BUNDLE_RECHARGE_STORE_NAME = "storeName"

/**
 * Notification names; senders and listeners must match these exactly.
 */
const val NOTIFY_RECHARGE_MEMBER = "NOTIFY_RECHARGE_MEMBER"
const val NOTIFY_MEMBER_VERIFY = "NOTIFY_MEMBER_VERIFY"
