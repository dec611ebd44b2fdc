/*
 * Extra keys OCScanActivity uses to pass the code and bean onward.
 */
package com.erp.ccb.activity.mine.onlycode

const val BUNDLE_OC_VALUE = "oc_value"
const val BUNDLE_OC_BEAN = "oc_bean"
