/*
 * Holds one entry of a home list: a required Int type plus optional fields defaulting to -1, empty
 * text, true or null.
 */
package com.erp.ccb.fragment

import com.velvevo.erp.ccb.AdProductBean
import com.velvevo.erp.ccb.ProductBean

data class HomeRecyclerItemEntity constructor(
    val type: Int, var drawableId: Int = -1,  val name: String = "", var list: List<ProductBean>?=null
    , var aterialsUrl: List<String>?=null , var aterialsInfo: List<AdProductBean>?=null,var isStartTimer: Boolean?=true,var dProductBeana: AdProductBean?=null
    , var themeUrl: String?="", var any: Any?=null
)
