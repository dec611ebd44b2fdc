/*
 * Holds one row of the control lists: its view type, an optional drawable, a name, a payload and a
 * status.
 */
package com.erp.ccb.activity.home

data class ControlRecyclerItemEntity(
        val type: Int,
        var drawableId: Int = -1,
        val name: String = "",
        var any: Any? = null,
        var brandRestrictionStatus: String = ""
)
