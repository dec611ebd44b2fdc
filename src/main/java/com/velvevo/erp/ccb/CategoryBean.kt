/*
 * Mutable category entry whose children list is untyped and nullable.
 */
package com.velvevo.erp.ccb

data class CategoryBean(
        var checked: Boolean,
        var children: List<Any>?,
        var code: String,
        var icon: String,
        var id: String,
        var isParent: Boolean,
        var name: String
)
