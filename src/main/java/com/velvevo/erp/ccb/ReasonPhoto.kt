/*
 * Holds one photo entry with size and count limits stored as strings; position and the
 * insertion-ordered URL map can be reassigned.
 */
package com.velvevo.erp.ccb

data class ReasonPhoto(
    val name: String,
    val description: String,
    val minSize: String,
    val maxSize: String,
    val id: String,
    val fileType: String,
    val example: String,
    val maxNum: String,
    val minNum: String,
    val haveMilk: String,
    var position: String,
    var imgUrlArrayMap: LinkedHashMap<String, String>,
    val imgURL:ArrayList<String>
)
