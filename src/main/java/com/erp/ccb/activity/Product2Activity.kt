package com.erp.ccb.activity

import android.content.Context
import android.os.Bundle
import com.velvevo.pub.util.jumpNewPage

/**
 * The activity must read the product id back under this same key.
 */
const val BUNDLE_PA_PRODUCT_ID = "productId"

fun gotoProduct2Activity(context: Context, productId: String) {
    val bundle = Bundle()
    bundle.putString(BUNDLE_PA_PRODUCT_ID, productId)
    jumpNewPage(context, Product2Activity::class.java, bundle)
}
