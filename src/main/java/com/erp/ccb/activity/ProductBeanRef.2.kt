package com.erp.ccb.activity

/**
 * A property reference; each get() returns the activity's product bean as it is then.
 */
private val productBeanRef = Product2Activity::mProductBean
