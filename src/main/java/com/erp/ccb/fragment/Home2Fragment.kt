package com.erp.ccb.fragment

/**
 * These values act as keys and a file name; changing one breaks any reader still using the old
 * string.
 */
const val BUNDLE_EVENT_WEB_VIEW_URL = "BUNDLE_EVENT_WEB_VIEW_URL"
const val FILE_MATERIALS_NAME = "materials.txt"
const val SP_HOME_UPDATE_TIME = "materialModifyTime"
