/*
 * Gathers string keys shared by the delivery order screens: Bundle extra keys, a preference key, a
 * caller tag and a broadcast name; @file:JvmName sets the Java class name that holds them.
 */
@file:JvmName("DeliveryOrderDetailActivityKt")

package com.erp.ccb.activity.mine.delivery

/**
 * Its text matches the literal "id" key that OrderActionClickListener writes when opening return
 * screens, so the two must change together.
 */
const val BUNDLE_ODA_ORDER_ID = "id"
const val BUNDLE_ODA_ORDER_STATUS = "orderStatus"//订单状态
const val BUNDLE_ODA_ORDER_TYPE = "send_type"
const val BUNDLE_ODA_ORDER_DETAIL_TITLE = "title"
const val BUNDLE_ODA_ORDER_PRODUCTS = "products"
const val BUNDLE_ODA_ORDER_BENEFITS = "benefits"
const val BUNDLE_ODA_CART_PROID_STR = "proIds"
const val BUNDLE_ODA_CART_ID_STR = "seletIds"
const val BUNDLE_ODA_CART_ORDER_INFO = "orderInfo"
const val BUNDLE_ODA_ORDER_RETURN_REASON="return_reason"
const val SP_WX_ZFB_PAY_TYPE = "SP_WX_ZFB_PAY_TYPE"
const val ACTIVITY_FROM_CART_FRAGMENT="DeliveryCartFragment"
/**
 * The coupon keys share no text with the order keys above, so an extra stored under one set is not
 * found under the other.
 */
const val BUNDLE_COUPON_CART_ID="ids"
const val BUNDLE_COUPON_RECIEVEADDRESS_ID="receiveAddressId"
const val BUNDLE_COUPON_COUPON_ID="couponIds"
const val BUNDLE_COUPON_ORDER_ID="orderId"
const val NOTIFY_RECHARGE_REBACK_ORDER_DETAIL="NOTIFY_RECHARGE_REBACK_ORDER_DETAIL"
