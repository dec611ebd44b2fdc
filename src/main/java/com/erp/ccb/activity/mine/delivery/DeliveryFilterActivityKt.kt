/*
 * Keys for the filter criteria returned from the delivery filter screen, plus a caller tag.
 */
package com.erp.ccb.activity.mine.delivery

const val ACTIVITY_FROM_DELIVERY_RETURN = "DeliveryReturnActivity"

/**
 * The status extra may be absent from a result; the code, start and end keys are read as required.
 */
const val BUNDLE_FA_STATUS = "status"
const val BUNDLE_FA_CODE = "code"
const val BUNDLE_FA_NAME = "str"
const val BUNDLE_FA_TIME_START = "start"
const val BUNDLE_FA_TIME_END = "end"
