/*
 * Holds a page index, a page total, a text value and material items.
 */
package com.erp.ccb.activity.material

data class SearchMaterial(
    var pageIndex: Int = 0,
    var totalPage: Int = 0,
    var value: String = "",
    val list: ArrayList<MaterialRecyclerItemEntity> = ArrayList()
)
