/*
 * Data holder for a text label whose selected flag stays mutable after creation.
 */
package com.erp.ccb.util

data class Title(
    var isSelect: Boolean,
    val text: String
)
