/*
 * Callbacks that TracePresenter calls on its view. Each has an empty default body, so an
 * implementer overrides only the results it handles.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

interface TraceView : BaseView {
    /**
     * 获取跟踪列表成功
     */
    fun getTraceListSuccess(traceList:MutableList<TraceBean>) {

    }

    /**
     * 获取跟踪列表msg
     */
    fun getTraceListMsg(details:MutableList<TDetailBean>) {

    }

    /**
     * 获取跟踪列表子集
     */
    fun getTraceDirListSuccess(traceList:MutableList<TraceDirBean>){

    }

    /**
     * 获取子订单的商品信息
     */
    fun getTraceSubOrderDetailSuccess(dataBean: PageDataBean<ProductBean>) {

    }
}
