/*
 * Holds the order-status extra key and the "from" tag sent to the filter screen.
 */
@file:JvmName("OrderListActivityKt")

package com.erp.ccb.activity.mine.order

const val BUNDLE_DOA_STATUS = "orderStatus"
const val ACTIVITY_FROM_ORDER_LIST = "OrderListActivity"
