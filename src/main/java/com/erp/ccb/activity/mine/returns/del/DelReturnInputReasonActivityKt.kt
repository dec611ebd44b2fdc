/*
 * Declares one shared string constant whose value is the key "isChangeReturnType".
 */
package com.erp.ccb.activity.mine.returns.del

const val BUNDLE_IS_CHANGE_RETURN_TYPE = "isChangeReturnType"
