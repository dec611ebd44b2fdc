/*
 * Holds the intent extra keys and "from" tags that callers pass and MetaAnalysisDetailActivity
 * reads.
 */
package com.erp.ccb.activity.analysis

/**
 * # MetaAnalysisDetailActivity use
 */
const val BUNDLE_MAD_BUNDLE_TITLE = "title"
const val BUNDLE_MAD_BUNDLE_ID = "id"
const val ACTIVITY_FROM_PROPERTY_FRAGMENT = "PropertyFragment"
const val ACTIVITY_FROM_BRAND_FRAGMENT = "BrandFragment"
