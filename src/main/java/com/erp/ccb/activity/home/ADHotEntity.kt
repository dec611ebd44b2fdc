/*
 * Pairs one hot tag label with the product shown under it.
 */
package com.erp.ccb.activity.home

import com.velvevo.erp.ccb.ProductBean

data class ADHotEntity(val name:String,val pro:ProductBean)
