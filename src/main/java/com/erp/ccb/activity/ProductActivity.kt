package com.erp.ccb.activity

/**
 * Intent extra key. Same string as BUNDLE_PA_PRODUCT_DIRECT_ID.
 */
const val BUNDLE_PA_PRODUCT_ID = "productId"
