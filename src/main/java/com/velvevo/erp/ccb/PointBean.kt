/*
 * Holds one balance change record, with amounts, direction and time as strings.
 */
package com.velvevo.erp.ccb

/**
 * isClick is the only mutable field.
 */
data class PointBean(var isClick: Boolean,val code: String, val balance: String, val createTime: String, val empName: String,
                     val description: String, val changeAmount: String, val direction: String)
