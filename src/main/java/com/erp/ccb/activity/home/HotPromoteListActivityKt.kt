package com.erp.ccb.activity.home

/**
 * 热销专场WebView
 *
 */


const val BUNDLE_HOT_PRO_URL = "httpUrl"
