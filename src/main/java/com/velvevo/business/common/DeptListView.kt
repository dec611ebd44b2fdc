/*
 * Callbacks DeptListPresenter uses to deliver the first department page, search results and
 * further pages, plus failures of the first and further loads.
 */
package com.velvevo.business.common

import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

interface DeptListView : BaseView {

    fun deptListSuccess(data: PageDataBean<DeptBean>)

    fun deptListFailure()

    /**
     * 搜索成功
     */
    fun searchSuccess(data: PageDataBean<DeptBean>)

    /**
     * 加载成功
     */
    fun loadSuccess(data: PageDataBean<DeptBean>)

    /**
     * 加载失败
     */
    fun loadFail()
}
