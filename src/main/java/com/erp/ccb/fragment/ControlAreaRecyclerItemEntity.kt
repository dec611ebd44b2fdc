/*
 * Holds one list entry: type selects the row delegate, and any carries the row's payload object.
 */
package com.erp.ccb.fragment

data class ControlAreaRecyclerItemEntity(
        val type: Int,
        var drawableId: Int = -1,
        val name: String = "",
        var any: Any? = null,
        var brandRestrictionStatus: String = ""
)
