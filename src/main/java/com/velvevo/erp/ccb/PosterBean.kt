package com.velvevo.erp.ccb

/**
 * jumpType decides whether jumpUrl and supplierId refer to a product or a group-buy.
 */
data class PosterBean(
    var jumpType: Int, //如果是跳转类型  0:普通商品   1:拼团商品
    val pcUrl: String,
    var jumpUrl: String, //如果是跳转类型  0:商品skuId    1:拼团拼团id
    var supplierId: String, //如果是跳转类型  0:商品供应商id    1:拼团商品供应商id
    var isService: String, //如果是跳转类型  0: 非服务类商品   1: 服务类商品
    val status: String,
    val imageUrl: String,
    val cancelList: String,
    val posterId: String
)
