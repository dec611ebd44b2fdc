package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

/**
 * Every callback has an empty default, so implementers override only those they use.
 */
interface MetaAnalyseView: BaseView {

    fun metaAnalyseSuccess(data: List<MetaAnalyseBean>){}
    fun metaAnalyseFail(){}
    fun metaAnalyseDetailSuccess(pageDataBean: PageDataBean<ProductBean?>){}
    fun metaAnalyseDetailSuccess1(pageDataBean: List<ProductBean?>){}
    fun metaAnalyseDetailFail(){}
}
