/*
 * Holds an image URL, name and id; equality compares all three fields.
 */
package com.velvevo.erp.ccb

data class SecCategoryBean(
    val imgUrl: String,
    val name: String,
    val id: String
)
