package com.erp.ccb.activity.mine.returns

const val BUNDLE_DIR_END_TIME = "endTimeStr"
/**
 * Broadcast name sent after an existing return is updated; receivers must use the same spelling.
 */
const val NOTIFY_CHANGE_RETURN_SALSES_LIST = "NOTIFY_CHANGE_RETURN_SALSES_LIST"
