/*
 * Holds one order's summary for a list view: code, counts, amounts, times and names as strings,
 * plus image links.
 */
package com.velvevo.erp.ccb

/**
 * Only status and orderType are var, so they can change after construction, and the generated
 * equals and hashCode include them.
 */
data class OrderListBean(val code: String, val totalQty: String, val totalProduct: String,
                        val imgUrls: List<String>, val totalAmount: String, val payAmount: String,
                        val createTime: String, val statusName: String, val id: String,
                        val orderId: String, val createEmpName: String, val supplierName: String,
                        val createUserName: String,var status:Int,var orderType:Int,
                        val suppilerId: String, val enableReturnTime: String, val enableCompensateTime: String)
