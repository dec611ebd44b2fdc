/*
 * Holds mutable product order fields, each optional in the constructor.
 */
package com.velvevo.erp.ccb

/**
 * Not a data class, so instances compare by reference.
 */
class Product(
        var productSetId: String = "",
        var id: String = "",
        var orderQty: String = "",
        var periodId: String = "",
        var productId: String = ""
)
