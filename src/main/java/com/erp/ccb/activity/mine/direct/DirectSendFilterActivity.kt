package com.erp.ccb.activity.mine.direct

const val DS_REQUEST_CODE_SUPPLIER = 0

const val ACTIVITY_FROM_DIRECT_SEND_ORDER = "DirectSendOrderActivity"
/**
 * Bundle keys for the filter fields. Sender and reader must use the same strings.
 */
const val BUNDLE_DSFA_CODE = "code"
const val BUNDLE_DSFA_CREATE_EMP_NAME = "createEmpName"
const val BUNDLE_DSFA_ORDER_TYPE = "orderType"
const val BUNDLE_DSFA_PROV_ORDER_NO = "provOrderNo"
const val BUNDLE_DSFA_STATUS = "status"
const val BUNDLE_DSFA_TIME_START = "start"
const val BUNDLE_DSFA_TIME_END = "end"
const val BUNDLE_DSFA_SUPPLIER = "supplier"
const val BUNDLE_DSFA_SUPPLIER_NAME = "supplierName"
