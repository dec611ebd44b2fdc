/*
 * Holds one record row with approval details, where quantities, amounts and the reduce ratio are
 * strings.
 */
package com.velvevo.erp.ccb

/**
 * Equality, hashCode and copy use all fifteen fields.
 */
data class PreOrdSenRecordBean(
    val formType:Int,
    val code:String,
    val giftQty:String, // 赠品数量
    val approveEmpName:String,
    val totalQty:String, // 商品数量
    val imgUrls:List<String>,
    val couponQty:String, // 提货券数量
    val totalAmount:String,
    val createTime:String,
    val statusName:String, // 展示状态的字段
    val id:String,
    val createEmpName:String,
    val approveTime:String, // 审核时间
    val distFeeReduceRatio:String,
    val status:Int
)
