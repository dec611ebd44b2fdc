package com.velvevo.erp.ccb;

import com.velvevo.pub.BaseView;

import java.util.List;

/**
 * Default empty bodies let a view override only the callbacks it needs.
 * A Java interface, so that views may take the lists as List or as MutableList.
 */
public interface TrainView extends BaseView {
    /**
     * Null means the server returned no items.
     */
    default void trainListSuccess(List<TrainBean> list) {}
    default void trainAdListSuccess(List<Ads> list) {}
    default void trainMoreListSuccess(List<CourseBean> list) {}
    default void trainCoursewareDetailSuccess(CoursewareBean coursewareBean) {}
    default void trainDownloadPdfSuccess(String path) {}
}
