/*
 * Holds one mine-list row: an Int type that picks the delegate, plus an untyped payload.
 */
package com.erp.ccb.fragment

data class MineRecyclerItemEntity constructor(
    val type: Int, var drawableId: Int = -1,  val name: String = "",var any:Any?=null
)
