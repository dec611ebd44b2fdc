/*
 * Generic list row: type selects the delegate, any carries the row payload.
 */
package com.erp.ccb.fragment

data class CategaryRecyclerItemEntity(val type: Int,
                                      var drawableId: Int = -1,
                                      val name: String = "",
                                      var any: Any? = null)
