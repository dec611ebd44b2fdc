/*
 * Record of one sell material; isService and supplierId are var, so they can be reassigned after
 * construction.
 */
package com.velvevo.erp.ccb

data class SellmaterialBean(
    val mainImgUrl: String,
    val sellmaterialCode: String,
    val sellmaterialDescription: String,
    val sellmaterialImgs: List<String>,
    val sellmaterialTitle: String,
    val sellmaterialType: Int,
    val sellmaterialid: String,
    val sellmaterialproducts: List<String>,
    var isService:String,
    val serviceType:String,
    var supplierId:String
)
