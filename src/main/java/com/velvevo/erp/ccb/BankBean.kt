/*
 * Holds one bank transfer account record, with all fields, including the default flag, as strings.
 */
package com.velvevo.erp.ccb

data class BankBean(val isDefault: String, val id: String, val fromTransferName: String,
                val mobilePhone: String, val fromBankNo: String)
