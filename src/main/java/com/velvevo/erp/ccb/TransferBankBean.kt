/*
 * Holds one transfer bank entry; every field, including isDefault, is a String.
 */
package com.velvevo.erp.ccb

data class TransferBankBean(
    val isDefault: String,
    val id: String,
    val fromTransferName: String,
    val mobilePhone: String,
    val fromBankNo: String
)
