/*
 * Immutable row returned by the summary analysis requests; amounts come as Double, counts and
 * percentages as text.
 */
package com.velvevo.erp.ccb

data class MetaAnalyseBean(
        val code: String,
        val distAmount: Double,
        val distQty: String,
        val name: String,
        val id: String,
        val productNum: String,
        val percent: String)
