/*
 * Data class bundling six read-only strings and one Int index.
 */
package com.erp.ccb.util

data class Content(
    val code: String, val templateName: String,
    val name: String, val index: Int,
    val id: String, val label1: String, val label2: String
)
