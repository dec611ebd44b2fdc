/*
 * Opens the product detail page when a cart item is tapped. Items with a non-empty validType are
 * ignored, and a toast appears when productId or distDcId is empty.
 */
package com.erp.ccb.fragment.cart

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.gotoProduct2Activity

class ProductDetailClickListener(
    private val fragment: DeliveryCartFragment,
    private val product: ProductBean
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (product.validType != null && product.validType.isNotEmpty()) {
            return
        }
        if (!TextUtils.isEmpty(product.productId) &&
            !TextUtils.isEmpty(product.distDcId)) {
            // distDcId only gates navigation; just productId is passed on.
            gotoProduct2Activity(fragment.activity as Context, product.productId)
        } else {
            showToast("供货单位尚未启用该商品！")
        }
    }

}
