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
     * 首页商品列表成功：热销、特惠、供应商商品、广告商品与秒杀信息
     */

    fun homeProductSuccess(hotList: List<ProductBean>?, proList: List<ProductBean>?, proSupplierList: List<ProductBean>?,
                           aterialsList: List<AdProductBean>?, flashSaleBean: FlashSaleBean?) {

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
