package com.erp.ccb.activity.mine.preManager

/**
 * The value is the activity's class name, used as a source marker.
 */
const val ACTIVITY_FROM_PRE_PRO_LIST = "PreManagerProListActivity"
const val IS_BACK = "is_back"
