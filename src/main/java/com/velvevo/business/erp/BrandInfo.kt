/*
 * Immutable holder for one brand's logo, name, description, id, restriction status, approval
 * option and banner.
 */
package com.velvevo.business.erp

data class BrandInfo(
//     品牌logo地址
    val brandLogoUrl:String,
//    品牌名称
    val brandName:String,
//    品牌描述
    val brandDescription:String,
//    品牌id
    val brandId:String,
    val brandRestrictionStatus:String,
    val approveOption:String,
//    品牌banner大图
    val brandBannerUrl: String
)
