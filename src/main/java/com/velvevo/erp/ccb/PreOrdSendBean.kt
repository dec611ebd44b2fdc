package com.velvevo.erp.ccb

/**
reserveId 预存管理Id
reserveName 预存管理名称
orderId 订单Id
orderCode 订单编码
createTime 创建时间
status 状态
statusName 状态名称
payedAmount 已货款金额
totalUsedDepositAmount 总占用
totalNoSendAmount 未发完货款
totalSendAmount 已发收货款
totalRestDepositAmount 总剩余预存
totalAmount 总预存
createEmpName 创建人

 */
data class PreOrdSendBean(
    val payedAmount: String,
    val reserveId: String,
    val totalUsedDepositAmount: String,
    val orderId: String,
    val totalRestDepositAmount: String,
    val totalAmount: String,
    val createTime: String,
    val statusName: String,
    val totalNoSendAmount: String,
    val orderCode: String,
    val reserveName: String,
    val totalSendAmount: String,
    val createEmpName: String,
    val status: Int
)
