/*
 * Pairs a list of SCListBean entries with one SumInfo summary.
 */
package com.velvevo.erp.ccb

data class SpecialSendBean(
    val list: List<SCListBean>,
    val sumInfo: SumInfo
)
