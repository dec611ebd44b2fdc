package com.erp.ccb.activity.home

/**
 * url
 *
 */


const val BUNDLE_PRO_URL = "httpUrl"
