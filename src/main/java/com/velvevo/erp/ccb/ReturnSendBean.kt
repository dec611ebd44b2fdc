/*
 * Groups a ProductBean list under sendNmae with a mutable isSelectAll flag.
 */
package com.velvevo.erp.ccb

data class ReturnSendBean(
        var sendNmae:String,
        var productList:List<ProductBean>,
        var isSelectAll:Boolean
        )
