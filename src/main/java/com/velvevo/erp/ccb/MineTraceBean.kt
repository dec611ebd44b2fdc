/*
 * Holds one trace record as an immutable data class whose generated equals and hashCode compare
 * all fifteen fields.
 */
package com.velvevo.erp.ccb

/**
 * No field has a default or is nullable, so callers must pass every value.
 */
data class MineTraceBean(
        val dcName: String,
        val details: List<TDetailBean>,
        val id: String,
        val logisticsName: String,
        val logisticsNo: String,
        val productCount: Int,
        val productImgUrl: String,
        val requireFold: Boolean,
        val status: String,
        val subOrderCode: String,
        val receiveAddress: String,
        val msg: String,
        val requireAppend: Boolean,
        val code: String,
        val traceTime: String
)
