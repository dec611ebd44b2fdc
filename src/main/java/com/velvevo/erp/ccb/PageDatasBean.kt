/*
 * Wraps one page of T items with paging position, flags, counts and brand info.
 */
package com.velvevo.erp.ccb

/**
 * list and datas both hold type T.
 */
data class PageDatasBean<T>( val pageIndex: Int,val brandInfo: BrandInfo,val prePage: Boolean,val totalPage: Int,
                          val nextPage: Boolean, val start: Int,val pageSize : Int, val end: Int, val list: List<T>,
                          val datas: List<T>, val dataCount : Int)
