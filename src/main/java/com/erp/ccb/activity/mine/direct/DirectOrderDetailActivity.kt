package com.erp.ccb.activity.mine.direct

/**
 * Bundle keys and source tags shared with other screens. Changing a value breaks every sender or
 * reader that uses it.
 */
const val ACTIVITY_FROM_DIRECT_CART = "DirectSendCartFragment"
const val BUNDLE_DIR_CART_ID_STR = "seletIds"
const val BUNDLE_DIR_CART_PROID_STR = "proIds"
const val ACTIVITY_FROM_DIRECT_ORDER = "DirectSendOrderActivity"
const val BUNDLE_DIR_ORDER_TYPE = "send_type"
const val BUNDLE_DIR_ORDER_ID = "id"
const val BUNDLE_DIR_ORDER_STATUS = "orderStatus"
const val BUNDLE_DIR_ORDER_ISSERVICE = "isService"
const val BUNDLE_DIR_SUPPLIER = "suppilerId"
const val BUNDLE_ODA_DIR_ORDER_DETAIL_TITLE = "title"
const val BUNDLE_DIR_PROMOTION_LIST = "promotionList"
