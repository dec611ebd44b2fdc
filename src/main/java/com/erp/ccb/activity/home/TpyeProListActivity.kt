/*
 * Declares top-level string constants, each equal to its own name, for use as bundle keys.
 */
package com.erp.ccb.activity.home

const val BUNDLE_PRO_CATEGORY_NAME = "BUNDLE_PRO_CATEGORY_NAME"
const val BUNDLE_PRO_CATEGORY_CODE = "BUNDLE_PRO_CATEGORY_CODE"
const val BUNDLE_PRO_IS_BRAND = "BUNDLE_PRO_IS_BRAND"
const val BUNDLE_PRO_IS_ID = "BUNDLE_PRO_IS_ID"
