/*
 * Event type that makes WebViewH5Activity.receive tell the page a recharge succeeded.
 */
package com.erp.ccb.activity

const val NOTIFY_RECHARGE_JD_PAY = "NOTIFY_RECHARGE_JD_PAY"
