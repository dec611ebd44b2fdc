package com.erp.ccb.activity.mine.customer

const val ADDRESS_ITEM_IS_NOT_CLICK = "ADDRESS_ITEM_IS_NOT_CLICK"
/**
 * Request codes must stay distinct so returned activity results can be told apart.
 */
const val PFA_REQUEST_SUB_SUPPLIER_ADDRESS = 1
const val PFA_REQUEST_RECEIVE_ADDRESS = 2
const val BUNDLE_CUSTOMER_STATUS = "status"
const val BUNDLE_CUSTOMER_USE_STATUS = "useStatus"
