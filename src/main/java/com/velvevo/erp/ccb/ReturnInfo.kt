/*
 * Holds one return record as a plain value: return and order identifiers, status and type codes
 * with their names and descriptions, quantities, amounts and deductions, approval and process
 * notes, receiver and logistics details, plus a product list and a list of image strings.
 */
package com.velvevo.erp.ccb

/**
 * Every property is non-nullable and set only through the constructor, so callers must supply each
 * value, both lists included. Quantities, amounts, times and the isService flag stay text and are
 * not parsed here. As a data class, equality, hashing and copy cover every constructor property.
 */
data class ReturnInfo(
    val reasonName: String,
    val reason: String,
    val returnCode: String,
    val returnTitle: String,
    val approveTime: String,
    val reasonContent: String,
    val totalReturnNum: String,
    val realReturnQty: String,
    val returnStatus: String,
    val approveOpinion: String,
    val supplierMobilePhone: String,
    val returnStatusName: String,
    val returnStatusDesc: String,
    val createTime: String,
    val returnTypeName: String,
    val returnTypeDesc: String,
    val orderId: String,
    val isService: String,
    val totalReturnAmount: String,
    val productList: List<ProductDetail>,
    val orderStatus: String,
    val name: String,
    val remark: String,
    val type: String,
    val processType: String,
    val content: String,
    val processTime: String,
    val retrunNum: String,
    val imgUrls: List<String>,
    val returnId: String,
    val returnType: String,
    val returnAmount: String,
    val receiverTelePhone: String,
    val receiverAddress: String,
    val receiverName: String,
    val senderPhone: String,
    val logisticsName: String,
    val trackNo: String,

    val autoCloseTime: String,
    val returnDeliveryNoTime: String,
    val orderType: String,
    val realReturnAmount: String,

    val giftDeductAmount: String,
    val packingFeeDeductAmount: String,
    val otherDeductAmount: String,
    val otherDeductExplain: String
) {

}
