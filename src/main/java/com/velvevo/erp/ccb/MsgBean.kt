/*
 * Holds one message as a mutable data class whose fields can be reassigned after construction.
 */
package com.velvevo.erp.ccb

/**
 * Every parameter defaults to zero or an empty string, so an instance can be built with no
 * arguments.
 */
data class MsgBean(
    var type: Int = 0,
    var count: Int =0,
    var sendTime:String = "",
    var configId: String = "",
    var content: String = "",
    var id: String = "",
    var messageType: String = "",
    var pushMessageId: String = "",
    var readStatus: String = "",
    var subCustomerId: String = "",
    var title: String = "",
    var jumpToPage: String = "",
    var jumpToId: String = "",
    var supplierId: String = "",
    var productImgUrl: String = ""
)
