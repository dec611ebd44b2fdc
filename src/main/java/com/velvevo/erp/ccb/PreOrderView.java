package com.velvevo.erp.ccb;

import com.velvevo.pub.BaseView;

import java.util.List;

/**
 * Every callback has an empty default body, so a screen overrides only the results it handles; any
 * other result is silently ignored. A Java interface, so that screens may take the activity list as
 * List or as MutableList.
 */
public interface PreOrderView extends BaseView {
    default void preOrdActivitySuccess(List<PreOrdActivityBean> list, boolean isShowDialog) {}//活动列表
    default void preOrdActivityFail() {}//活动列表错误
    default void productPreListSuccess(PageDatasBean<ProductBean> pageDataBean) {}//预存商品列表
    default void preOrdProListSuccess(PageDatasBean<ProductBean> pageDataBean) {}//创建预存活动商品列表

    default void preOrdProListFail() {}//创建预存活动商品错误
    default void preOrdProDetailSuccess(ProductBean productBean) {}//创建预存商品详情
    /**
     * position is -1 when the caller gives no list position, and -1 is not a valid index,
     * so check it before indexing.
     */
    default void preOrdProNumSuccess(String proNum, int position) {}//商品的预存数量
    default void preOrdProNumSuccess(String proNum) { preOrdProNumSuccess(proNum, -1); }

    default void preOrdCartListSuccess(PageDatasBean<ProductBean> pageDataBean) {}//购物车列表
    default void preOrdCartListFail() {}//购物车列表

    default void preOrdCartSuccess(PreOrdCartBean preOrdCartBean, int position) {}//加入购物车
    default void preOrdCartSuccess(PreOrdCartBean preOrdCartBean) { preOrdCartSuccess(preOrdCartBean, -1); }
    default void preOrdCartDeleteSuccess(List<String> idList) {}//删除购物车商品

    default void preOrdSubmitSuccess() {}//提交预存活动商品
    default void preOrdProDeleteSuccess(List<String> detailIdList) {}//删除预存商品

    default void preOrdApplyListSuccess(PageDatasBean<PreOrdDetailBean> pageDataBean) {}
    default void preOrdApplyListFail() {}

    default void preOrdDetailSuccess(PreOrdDetailBean preOrdDetailBean) {}
    default void preOrdDetailFail() {}

    default void preOrdSaveOrSendSuccess(boolean isSend) {}//保存 或 提交

    default void preOrdDeleteSuccess() {}//删除

    default void preOrdSendSuccess(PageDatasBean<PreOrdSendBean> pageDataBean) {}//发货
    default void preOrdSendFail() {}//发货

    default void preOrdSenRecordSuccess(PageDatasBean<PreOrdSenRecordBean> pageDataBean) {}//发货记录
    default void preOrdSenRecordFail() {}//发货记录
}
