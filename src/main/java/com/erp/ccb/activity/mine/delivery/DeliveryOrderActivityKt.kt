/*
 * Caller tag sent as "from" to the filter screen, and the tab/send-type extra key.
 */
package com.erp.ccb.activity.mine.delivery

const val ACTIVITY_FROM_DELIVERY_ORDER = "DeliveryOrderActivity"
const val BUNDLE_DOA_TYPE = "sendType"
