/*
 * Chooses how the hot-product row is shown from the number of products received. Fewer than four
 * hides the whole container. Exactly four are added once, with no rotation. More than four leave
 * filling to HotProductAttachListener, which rotates batches while the row is attached.
 */
package com.erp.ccb.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvevo.erp.ccb.ContentBean
import com.velvevo.erp.ccb.ProductBean

class HotProductCallback(val container: ConstraintLayout, private val placeholder: ImageView, val linear: LinearLayout, val innerParams: ConstraintLayout.LayoutParams, val contentBean: ContentBean, val context: Context) : (ArrayList<ProductBean>) -> Unit {
    override fun invoke(products: ArrayList<ProductBean>) {
        when {
            products.size < 4 -> container.visibility = View.GONE
            products.size == 4 -> {
                placeholder.visibility = View.GONE
                container.addView(linear, innerParams)
                linear.addHotProduct(contentBean.hotTags, products)
            }
            else -> {
                // More than four products: rotate them periodically while attached
                placeholder.visibility = View.GONE
                // The listener is registered before addView, so its onViewAttachedToWindow runs
                // even when the container is already attached.
                linear.addOnAttachStateChangeListener(HotProductAttachListener(this, products))
                container.addView(linear, innerParams)
            }
        }
    }
}
