/*
 * Holds a brand's display data: logo, banner, name, description, supplier, restriction and
 * approval fields.
 */
package com.velvevo.erp.ccb

data class BrandInfo(
    val brandLogoUrl: String,
    val brandName: String,
    val brandDescription: String,
    val brandId: String,
    val brandRestrictionStatus: String,
    val approveOption: String,
    val brandBannerUrl: String,
    val supplierName: String,
    var bizType:String
)
