/*
 * Wraps a single Double amount under one fixed property name.
 */
package com.velvevo.erp.ccb

data class DeliveryDcFeeCalcAmount(val 西南配送中心: Double)
