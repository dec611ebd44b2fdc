/*
 * Holds the key string BUNDLE_EVENT_WEBVIEW_TITLE as a top-level compile-time constant.
 */
package com.erp.ccb.activity

const val BUNDLE_EVENT_WEBVIEW_TITLE = "BUNDLE_EVENT_WEBVIEW_TITLE"
