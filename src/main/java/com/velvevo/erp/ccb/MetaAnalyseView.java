package com.velvevo.erp.ccb;

import com.velvevo.pub.BaseView;

import java.util.List;

/**
 * Every callback has an empty default, so implementers override only those they use.
 * A Java interface, so that views may take the lists as List or as MutableList.
 */
public interface MetaAnalyseView extends BaseView {

    default void metaAnalyseSuccess(List<MetaAnalyseBean> data) {}
    default void metaAnalyseFail() {}
    default void metaAnalyseDetailSuccess(PageDatasBean<ProductBean> pageDataBean) {}
    default void metaAnalyseDetailSuccess1(List<ProductBean> pageDataBean) {}
    default void metaAnalyseDetailFail() {}
}
