/*
 * Holds the extra key that the return filter screen uses for its input and its result.
 */
package com.erp.ccb.activity.mine.returns

const val BUNDLE_RETURN_CODE = "code"
