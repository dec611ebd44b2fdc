package com.velvevo.erp.ccb

import java.util.ArrayList

/**
 *  @ClassName:    FlashSaleBean
 */
data class FlashSaleBean(val name: String, val startTime: String, val id: String, val endTime: String,
                         var currentTime: String, val flashSaleProduct: ArrayList<ProductBean>,
                         val status: String)
