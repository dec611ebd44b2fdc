package com.erp.ccb.activity.mine.coupon

/**
 * Sender and receiver must both use this constant as the extra key.
 */
const val BUNDLE_COUPON_IS_FROM_DELIVERY = "isFromDeliveryOrderDetailActivity"
