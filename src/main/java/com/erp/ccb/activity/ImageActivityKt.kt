/*
 * Intent extra keys that MaterialItem writes and ImageActivity reads, so the two sides must use
 * these same constants.
 */
package com.erp.ccb.activity

const val BUNDLE_IA_IMAGE_URL_LIST = "imageUrls"

const val BUNDLE_IA_IMAGE_CURRENT_ITEM = "currentItem"
