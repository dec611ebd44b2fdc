package com.velvevo.pub.bean

import com.velvevo.erp.ccb.PageDatasBean

/**
 * A page of a paged list answer (pageIndex, totalPage, dataCount, list); the same bean as
 * PageDatasBean.
 */
typealias PageDataBean<T> = PageDatasBean<T>
