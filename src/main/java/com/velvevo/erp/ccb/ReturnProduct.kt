package com.velvevo.erp.ccb

/**
 * packageName com.velvevo.erp.ccb
 */
data class ReturnProduct(
        val productList: List<ProductDetail>,
        val totalOrderQty: String,
        val tips: String,
        val totalSendAmount: String,
        val returnTypeList: List<ReturnType>,
        val returnType: String,
        val reasonId: String,
        val id: String,
        val deliveryAmount: String,
        val orderStatus: String,
        val reasonName: String,
        val reasonContent: String,
        val orderId: String,
        val returnStatus: String,
        val returnTypeName: String,
        val returnTypeDesc: String,
        val reason: String,
        val orderStattus: Int,
        val vocherList: List<ReasonPhoto>,
        val voucherList: List<ReasonPhoto>,
        val returnCode: String,
        val totalReturnNum: String,
        val createTime: String,
        val totalReturnAmount: String,
        val isService: String,
        val sendId: String
)
