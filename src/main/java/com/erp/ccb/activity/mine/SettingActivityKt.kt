/*
 * Bundle keys shared by the settings screen and the password screen it opens, so both sides read
 * the same entries.
 */
package com.erp.ccb.activity.mine

const val TITLE_BAR_NAME = "TITLE_BAR_NAME"
const val MODIFY_PASSWORD_URL = "MODIFY_PASSWORD_URL"
