package com.erp.ccb.activity.home

import android.content.Context
import android.os.Bundle
import com.velvevo.pub.util.jumpNewPage

const val BUNDLE_PA_PROMOTION_ID = "promotionId"//促销活动id

const val BUNDLE_PA_PROMOTION_NAME = "promotionName"

const val BUNDLE_PA_PRODUCT_LIST = "productList"


//跳转直接页面
fun gotoDirectPromotionProListActivity(context: Context, promotionId: String = "", promotionName: String = "", productListAry: String = "") {
    // All three values are always put, so omitted arguments arrive as empty strings, and the
    // product list travels as a single string.
    val bundle = Bundle()
    bundle.putString(BUNDLE_PA_PROMOTION_ID, promotionId)
    bundle.putString(BUNDLE_PA_PROMOTION_NAME, promotionName)
    bundle.putString(BUNDLE_PA_PRODUCT_LIST, productListAry)
    jumpNewPage(context, DirectPromotionProListActivity::class.java, bundle)
}
