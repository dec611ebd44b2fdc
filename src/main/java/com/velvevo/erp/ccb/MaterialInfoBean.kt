/*
 * Holds a material's description, links, display position, event fields, hot tags and
 * lineProductNum.
 */
package com.velvevo.erp.ccb

data class MaterialInfoBean(
    val description: String,
    val detailUrl: String,
    val displayPosition: Int,
    val eventAction: String,
    val eventType: Int,
    val hotTags: List<String>,
    val id: String,
    val lineProductNum: Int,
    val name: String,
    val url: String
)
