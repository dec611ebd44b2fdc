package com.velvevo.erp.ccb

/**
 * Notification keys; every sender and listener must use these exact strings.
 */
const val NOTIFY_COLLECTION_PRO_SUCCESS = "collection_pro_success"
const val NOTIFY_CANCEL_PRO_SUCCESS = "cancel_pro_success"
