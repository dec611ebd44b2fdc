package com.erp.ccb.activity.mine.bank

/**
 * 地址
 */

const val NOTIFY_CHANGE_ADDRESS_LIST: String = "change_address_list"

/**
 * 地址id
 */
const val BUNDLE_ADDRESS_ADDRESS_ID: String = "id"
