/*
 * Holds one pre-order's detail as immutable values, with amounts, counts and times kept as strings
 * rather than numbers.
 */
package com.velvevo.erp.ccb

/**
 * Equality, hashCode and copy use all seventeen constructor fields.
 */
data class PreOrdDetailBean(
    val code:String,
    val imgUrls:List<String>,
    val description:String,
    val depositDeductTypeName:String,
    val totalCount:String,
    val depositDeductType:Int,
    val totalAmount:String,
    val createTime:String,
    val totalDepositAmount:String,
    val availableBalance:String,
    val statusName:String,
    val id:String,
    val reserveName:String,
    val createEmpName:String,
    val reserveCode:String,
    val reserveId:String,
    val status:Int
)
