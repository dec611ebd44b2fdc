/*
 * Row model: type selects the delegate; drawable, label and payload are optional.
 */
package com.erp.ccb.fragment

data class ControlRecyclerItemEntity(val type :Int,var drawableId :Int=-1,
                                     val name :String="",var any :Any?=null)
