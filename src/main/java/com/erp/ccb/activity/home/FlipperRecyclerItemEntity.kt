package com.erp.ccb.activity.home

/**
 * 资讯列表item 实体
 *
 */
data class FlipperRecyclerItemEntity (val type: Int,
                                  var drawableId: Int = -1,
                                  val name: String = "",
                                  var any: Any? = null)
