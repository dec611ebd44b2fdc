/*
 * Intent extra key telling the web page how to load its content.
 */
package com.erp.ccb.activity.home

const val BUNDLE_EVENT_WEBVIEW_TYPE = "BUNDLE_EVENT_WEBVIEW_TYPE"
