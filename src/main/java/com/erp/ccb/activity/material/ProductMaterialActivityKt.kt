/*
 * Opens ProductMaterialActivity for one product, passing its id as the "productId" extra the
 * activity requires.
 */
package com.erp.ccb.activity.material

import android.content.Context
import android.os.Bundle
import com.velvevo.pub.util.jumpNewPage

/**
 * 卖货素材列表   传参：商品Id
 */
fun gotoProductMaterialActivity(context: Context, productId: String) {
    val bundle = Bundle()
    bundle.putString("productId", productId)
    jumpNewPage(context, ProductMaterialActivity::class.java, bundle)
}
