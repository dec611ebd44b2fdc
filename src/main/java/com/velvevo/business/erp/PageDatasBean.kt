package com.velvevo.business.erp

/**
 * 分页列表数据实体类型
 */
data class PageDatasBean<T>(
    //第几页
    val pageIndex: Int,
    val brandInfo: BrandInfo,
    val prePage: Boolean,
    val totalPage: Int,
    val nextPage: Boolean,
    val start: Int,
    val pageSize: Int,
    val end: Int,
    val list: List<T>,
    val dataCount:Int
)
