/*
 * Holds one list row: its view type plus an optional drawable id, name and payload.
 */
package com.erp.ccb.activity.home

data class BrandRecyclerItemEntity(val type: Int, var drawableId: Int = -1, val name: String = "", var any: Any? = null)
