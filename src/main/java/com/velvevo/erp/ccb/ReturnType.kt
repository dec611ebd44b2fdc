/*
 * Describes a return option; returnType, reasonId, id and description stay reassignable after
 * construction.
 */
package com.velvevo.erp.ccb

data class ReturnType(
    var returnType: String,
    val returnTypeName: String,
    var reasonId: String,
    var id: String,
    var description: String,
    val content: String
)
