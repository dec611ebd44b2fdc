package com.erp.ccb.activity

import android.content.Context
import android.os.Bundle
import com.velvevo.pub.util.jumpNewPage

/**
 * 跳转商品详情
 * @param context Context
 * @param productId String
 * @param supplierId String
 * @param service String 服务标识
 * @see DirectProDetail2Activity
 */
fun gotoDirectProDetail2Activity(context: Context, productId: String, supplierId: String, service: String) {
    // The values are stored under the keys below, so anything reading these extras must use the
    // same constants.
    val bundle = Bundle()
    bundle.putString(BUNDLE_PA_PRODUCT_DIRECT_ID, productId)
    bundle.putString(BUNDLE_PA_PRODUCT_DIRECT_SUPPLIER_ID, supplierId)
    // service may be empty; listeners here treat an empty mService as having no service flag.
    bundle.putString(BUNDLE_PA_PRODUCT_DIRECT_SERVICE, service)
    jumpNewPage(context, DirectProDetail2Activity::class.java, bundle)
}

const val BUNDLE_PA_PRODUCT_DIRECT_ID = "productId"
const val BUNDLE_PA_PRODUCT_DIRECT_SERVICE = "service"
const val BUNDLE_PA_PRODUCT_DIRECT_SUPPLIER_ID = "supplierId"
