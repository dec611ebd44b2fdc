/*
 * Groups a material's name, ids, show fields, ContentBean and FlashSaleBean into one record.
 */
package com.velvevo.erp.ccb

data class MaterialBean(
    val showProduct: String,
    val name: String,
    val showBrand: String,
    val id: String,
    val templateId: String,
    val content: ContentBean,
    val flashSale: FlashSaleBean
)
