/*
 * Holds a user's login, contact, organisation and receiving details as non-null strings; as a data
 * class, two instances are equal when all fields match.
 */
package com.velvevo.erp.ccb

data class UserInfo(
    val loginId: String,
    val address: String,
    val receiveMobilePhone: String,
    val receiver: String,
    val receiveAddress: String,
    val receiveEmail: String,
    val telephone: String,
    val customerName: String,
    val mobilePhone: String,
    val name: String,
    val receiveTelePhone: String,
    val department: String,
    val region: String,
    val email: String
)
