package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView

/**
 * 首页产品接口
 */


interface HomeProductView : BaseView {

    /**
     * 首页获取成功
     * materialsList : 所有列表信息
     * bgStr : 背景
     * 各种颜色
     */

    fun homeProductSuccess(materialsList: List<MaterialBean>?, bgStr: String, titleFontColor: String, titleFontNoColor: String,
                           subTitleFontColor: String, subTitleFontNoColor: String, subTitleLeftBgColor: String,
                           subTitleRightBgColor: String, gapColor: String) {

    }

    /**
     * 处理获取产品失败
     */

    fun homeProductFail() {

    }

    /**
     * 加载最新时间成功
     */

    fun loadCurrentTimeSuccess(currentTime: String) {

    }

    /**
     * 拿到活动信息
     */

    fun loadMainEventSuccess(posterBean: PosterBean) {

    }

}
