package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

/**
 * Every callback has an empty default body, so a screen overrides only the results it handles; any
 * other result is silently ignored.
 */
interface PreOrderView : BaseView {
    fun preOrdActivitySuccess(list: MutableList<PreOrdActivityBean>, isShowDialog: Boolean) {}//活动列表
    fun preOrdActivityFail(){}//活动列表错误
    fun productPreListSuccess(pageDataBean: PageDataBean<ProductBean>){}//预存商品列表
    fun preOrdProListSuccess(pageDataBean: PageDataBean<ProductBean>){}//创建预存活动商品列表

    fun preOrdProListFail(){}//创建预存活动商品错误
    fun preOrdProDetailSuccess(productBean: ProductBean){}//创建预存商品详情
    /**
     * position defaults to -1 when the caller gives no list position, and -1 is not a valid index,
     * so check it before indexing.
     */
    fun preOrdProNumSuccess(proNum: String, position:Int = -1){}//商品的预存数量

    fun preOrdCartListSuccess(pageDataBean: PageDataBean<ProductBean>){}//购物车列表
    fun preOrdCartListFail(){}//购物车列表

    fun preOrdCartSuccess(preOrdCartBean: PreOrdCartBean, position:Int = -1){}//加入购物车
    fun preOrdCartDeleteSuccess(idList:MutableList<String>){}//删除购物车商品

    fun preOrdSubmitSuccess(){}//提交预存活动商品
    fun preOrdProDeleteSuccess(detailIdList:MutableList<String>){}//删除预存商品

    fun preOrdApplyListSuccess(pageDataBean: PageDataBean<PreOrdDetailBean>){}
    fun preOrdApplyListFail(){}

    fun preOrdDetailSuccess(preOrdDetailBean: PreOrdDetailBean){}
    fun preOrdDetailFail(){}

    fun preOrdSaveOrSendSuccess(isSend: Boolean){}//保存 或 提交

    fun preOrdDeleteSuccess(){}//删除

    fun preOrdSendSuccess(pageDataBean: PageDataBean<PreOrdSendBean>){}//发货
    fun preOrdSendFail(){}//发货

    fun preOrdSenRecordSuccess(pageDataBean: PageDataBean<PreOrdSenRecordBean>){}//发货记录
    fun preOrdSenRecordFail(){}//发货记录
}
