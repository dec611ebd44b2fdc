package com.erp.ccb.activity.mine

/**新品选购url*/
const val BUNDLE_PRO_NEW_URL = "BUNDLE_PRO_NEW_URL"
/**新品选购id*/
const val BUNDLE_PRO_NEW_ID = "BUNDLE_PRO_NEW_ID"
