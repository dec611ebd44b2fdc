/*
 * Intent extra keys for passing a URL and an ID.
 */
package com.erp.ccb.activity.home

/**
 * url
 *
 */


const val BUNDLE_PRO_NEW_URL = "BUNDLE_PRO_NEW_URL"
const val BUNDLE_PRO_NEW_ID = "BUNDLE_PRO_NEW_ID"
