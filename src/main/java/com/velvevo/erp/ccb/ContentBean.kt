package com.velvevo.erp.ccb

/**
 * trigger 数据触发方式
 * carousel 展示方式
 */
data class ContentBean(
    val arrow: String,
    val templateName: String,
    val textFontColor: String = "",
    val radiusDot: Boolean,
    val trigger: String,
    val carousel: Int,
    val title: String,
    val titleFontColor: String = "",
    val titleClickFontColor: String = "",
    val subTitle: String,
    val subTitleFontColor: String = "",
    val ratio: Float = 0f,
    val autoplay:Boolean,
    val autoplaySpeed:Int = 5000,
    val imgList: MutableList<ImgBean>,
    val brandList: MutableList<BrandsBean>,
    val productList:MutableList<ProductBean> = mutableListOf(),
    val hotTags: MutableList<String>,
    val nums: String,
    val bgImage: String,
    val bgColor: String,
    val textColor: String,
    val rows: String,
    val shareSize: Boolean,
    val colGap: Boolean,
    val imgGap: Boolean,
    val rowGap: Boolean,
    val backgroundImgFlag: Boolean,
    val backgroundImg: String
)
