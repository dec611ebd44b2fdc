package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView

/**
 * Default empty bodies let a view override only the callbacks it needs.
 */
interface  TrainView: BaseView {
    /**
     * Null means the server returned no items.
     */
    fun trainListSuccess(list: List<TrainBean>?) {}
    fun trainAdListSuccess(list: List<Ads>?) {}
    fun trainMoreListSuccess(list: List<CourseBean>?) {}
    fun trainCoursewareDetailSuccess(coursewareBean: CoursewareBean) {}
    fun trainDownloadPdfSuccess(path: String) {}
}
