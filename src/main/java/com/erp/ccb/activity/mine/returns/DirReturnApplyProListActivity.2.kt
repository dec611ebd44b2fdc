package com.erp.ccb.activity.mine.returns

/**
 * Bundle key for the return order id; a new application passes the id returned by the save call
 * under it.
 */
const val BUNDLE_DIR_RETURN_ID = "returnId"
const val BUNDLE_IS_FROM_RETURN_CHECK_INFO_ACTIVITY = "is_from_return_check_info_activity"
const val BUNDLE_DIR_RETURN_TRANSPORT_IS_EDIT = "isCanEdit"
