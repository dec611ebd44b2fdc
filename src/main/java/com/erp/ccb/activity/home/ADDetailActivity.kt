package com.erp.ccb.activity.home

import android.content.Context
import android.os.Bundle

import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.activity.gotoProduct2Activity

fun gotoADDetailActivity(context: Context, materialId: String) {
    var bundle = Bundle()
    bundle.putString("BUNDLE_EVENT_ID", materialId)
    jumpNewPage(context, ADDetailActivity::class.java, bundle)
}

/**
 * These view types are matched by value in ADDetailDecoration and in each item delegate, so every
 * value must stay distinct.
 */
internal const val SECTION_ITEM_AD_DETAIL_CONTENT_1 = 5
internal const val SECTION_ITEM_AD_DETAIL_CONTENT_2 = 6
internal const val SECTION_ITEM_AD_DETAIL_CONTENT_3 = 7
internal const val SECTION_ITEM_AD_DETAIL_IMG = 0
internal const val SECTION_ITEM_AD_DETAIL_MAIN = 1
internal const val SECTION_ITEM_AD_DETAIL_HOT_HEAD = 2
internal const val SECTION_ITEM_AD_DETAIL_HOT_CONTENT = 3
internal const val SECTION_ITEM_AD_DETAIL_HEAD = 4

fun gotoProductDetail(context: Context, pro: ProductBean) {
    // serviceType "2" opens the product screen by id alone.
    if (pro.serviceType == "2") {
        gotoProduct2Activity(context, pro.productId)
    } else {
        // Every other product opens the direct detail screen, tagged "service" only when isService
        // is "1".
        gotoDirectProDetail2Activity(context, pro.productId, pro.supplierId, if (pro.isService == "1") "service" else "")
    }
}
