/*
 * Intent extra keys that supply an attachment's name, type, URL and size.
 */
package com.erp.ccb.activity.mine.delivery

const val BUNDLE_ORDER_NAME = "name"
const val BUNDLE_ORDER_TYPE = "type"
const val BUNDLE_ORDER_URL = "url"
const val BUNDLE_ORDER_SIZE = "size"
