package com.erp.ccb.activity.mine.train

/**
 * Intent extra key for the courseware type.
 */
const val BUNDLE_TDA_COURSEWARE_TYPE = "courseware_type"
