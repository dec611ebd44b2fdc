/*
 * Keeps a file-private reference to Product2Activity's mProductId property.
 */
package com.erp.ccb.activity

private val productIdReference4 = Product2Activity::mProductId
