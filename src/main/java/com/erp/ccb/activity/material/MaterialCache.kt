/*
 * Holds a page index, a page count and the accumulated material entries.
 */
package com.erp.ccb.activity.material

import java.util.ArrayList

data class MaterialCache(
    var pageIndex: Int = 0,
    var totalPage: Int = 0,
    val list: ArrayList<MaterialRecyclerItemEntity> = ArrayList()
)
