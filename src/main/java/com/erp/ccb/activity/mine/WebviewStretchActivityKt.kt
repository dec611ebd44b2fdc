/*
 * Intent extra key under which callers must put the image URL that WebviewStretchActivity
 * requires.
 */
package com.erp.ccb.activity.mine

const val WEBVIEW_IMAGEURL = "imageUrl"
