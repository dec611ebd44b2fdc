package com.erp.ccb.activity.mine.recharge

/**
 * Request codes must stay distinct so each result can be told apart.
 */
const val IMAGE_REQUEST_CODE = 10
const val CAMERA_REQUEST_CODE = 11
const val BANK_REQUEST_CODE = 12
const val OUTPUT_IMAGE_REQUEST_CODE = 13
const val IS_SHOW_EDIT = "IS_SHOW_EDIT"
const val RECHARGE_ID = "RECHARGE_ID"
