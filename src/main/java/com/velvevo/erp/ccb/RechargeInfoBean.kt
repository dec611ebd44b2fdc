/*
 * Carries one recharge record's details, pairing each numeric type or status code with a display
 * name string.
 */
package com.velvevo.erp.ccb

data class RechargeInfoBean(
    val chargeTypeName:String,
    val payType:Int,
    val createTime:String,
    val payTime:String,
    val payStatusName:String,
    val chargeType:Int,
    val chargeAmount:String,
    val createUserName:String,
    val bankName:String,
    val bankLogo:String,
    val payStatus:Int,
    val payTypeName:String
)
