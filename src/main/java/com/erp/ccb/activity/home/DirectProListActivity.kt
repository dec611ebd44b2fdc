package com.erp.ccb.activity.home

/**
 * Bundle key strings; the receiving page must read these exact values.
 */
const val BUNDLE_DIR_SUPPLIER_ID = "suppliderId"//供应商id

const val BUNDLE_DIR_SUPPLIER_NAME = "suppliderName"//供应商姓名
