package com.erp.ccb.activity.mine.preManager

/**
 * These two values tag the calling screen, and the BUNDLE_POFA constants below name the filter's
 * intent extras.
 */
const val ACTIVITY_FROM_PRE_ORDER_APPLY = "PreOrdApplyActivity"
const val ACTIVITY_FROM_PRE_ORDER_SEND = "PreOrdSendActivity"
const val BUNDLE_POFA_PRE_ORDER_FILTER_BEG = "begDate"
const val BUNDLE_POFA_PRE_ORDER_FILTER_END = "endDate"
const val BUNDLE_POFA_PRE_ORDER_FILTER_STATUS = "status"
const val BUNDLE_POFA_PRE_ORDER_FILTER_RESERVE_NAME = "reserveName"
const val BUNDLE_POFA_PRE_ORDER_FILTER_RESERVE_ID = "reserveId"
const val BUNDLE_POFA_PRE_ORDER_FILTER_NAME = "createEmpName"
const val BUNDLE_POFA_PRE_ORDER_FILTER_CODE = "preOrderCode"
