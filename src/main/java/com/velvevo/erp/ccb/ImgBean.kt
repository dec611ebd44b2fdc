/*
 * Holds an image entry's ids, links, event fields and ProductBean list; only eventAction may be
 * omitted, defaulting to empty.
 */
package com.velvevo.erp.ccb

data class ImgBean(

    val name: String,

    val id: String,

    val url: String,

    val desc: String,

    val detailUrl: String,

    val eventAction: String = "",

    val materialName: String,

    val productList: List<ProductBean>,

    val eventType: Int

)
