package com.erp.ccb.activity

/**
 * A property reference; each get() reads the activity's current bitmap at call time.
 */
private val shareMiniProgramBitmapRef = Product2Activity::mShareMiniProgramBitmap
