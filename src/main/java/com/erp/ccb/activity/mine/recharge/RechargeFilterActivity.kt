package com.erp.ccb.activity.mine.recharge

/**
 * Bundle keys must read identically wherever these extras are put and read.
 */
const val BUNDLE_RECHARGE_TYPE = "payType"
const val BUNDLE_RECHARGE_STATUS = "payStatus"
const val BUNDLE_RECHARGE_NAME = "creatUserName"
