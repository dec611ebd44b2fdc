/*
 * Holds the intent extra keys that BankEditAddActivity and its callers use to pass record fields
 * and mode flags.
 */
@file:JvmName("BankEditAddActivityKt")

package com.erp.ccb.activity.mine.bank

const val BUNDLE_BANK_ID = "BUNDLE_BANK_ID"
const val BUNDLE_BANK_NAME = "BUNDLE_BANK_NAME"
const val BUNDLE_BANK_NO = "bankNo"
const val BUNDLE_BANK_PHONE = "BUNDLE_BANK_PHONE"
const val BUNDLE_BANK_IS_SHOW_DEFAULT = "isShowDefault"
const val BUNDLE_BANK_IS_SELECT = "isSelect"
