/*
 * Holds a return shipment's carrier name, sender phone, contents, tracking numbers and two
 * separate string lists, all read-only.
 */
package com.velvevo.erp.ccb

data class ReturnTransportBean(
    val logisticsName: String,
    val senderPhone: String,
    val sendBackContent: String,
    val trackNo: List<String>,
    val voucherList: List<String>,
    val vocherList: List<String>
)
