/*
 * Declares the Bundle key string for an account type extra.
 */
package com.erp.ccb.activity.mine

const val BUNDLE_ACCOUNT_TYPE = "accountType"
