/*
 * Holds the source tag this screen puts into detail bundles.
 */
package com.erp.ccb.activity.mine.recharge

const val ACTIVITY_RECHARGE_HISTORY = "RechargeHistoryActivity"
