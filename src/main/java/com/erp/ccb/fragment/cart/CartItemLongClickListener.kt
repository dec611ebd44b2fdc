/*
 * Builds the long-press menu for a cart item, which offers deletion and a favorite toggle. A
 * standalone product is deleted at once with its single ids. A series first asks for confirmation
 * and then deletes all of its sub-products. The favorite action goes to the product presenter with
 * the stored position.
 */
package com.erp.ccb.fragment.cart

import android.app.Activity
import android.content.Context
import android.view.View
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.util.createMsgDialog
import com.erp.ccb.util.createCartDialog

class CartItemLongClickListener(
    private val fragment: DeliveryCartFragment,
    private var product: ProductBean,
    private var position: Int
) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        // The label switches to removal when collectionId holds anything other than empty or "0",
        // and to adding otherwise.
        val collection: String = if (product.collectionId.isNotEmpty() && product.collectionId != "0") "取消收藏" else "加入收藏"
        // Items with a non-empty validType get an empty second label instead of the favorite
        // label.
        val expired = if (product.validType != null && product.validType.isNotEmpty()) "" else collection
        createCartDialog(
            fragment.activity as Activity,
            "删除",
            expired,
            View.OnClickListener {
                // Standalone products skip the confirmation dialog.
                if (product.productSetId == "0") {
                    // mDialog must already be set, because it is shown before the request starts.
                    fragment.mDialog!!.show()
                    fragment.cartPresenter.deleteDeliveryPro(
                        "http://appapi.shop.example/cart/delete/",
                        listOf(product.id),
                        listOf(product.productId),
                        false
                    )
                } else {
                    val idList = mutableListOf<String>()
                    val proIdList = mutableListOf<String>()
                    // idList and proIdList are filled in step, so index i in both lists refers to
                    // the same sub-product.
                    product.productList.forEach { it -> idList.add(it.id);proIdList.add(it.productId) }
                    createMsgDialog(fragment.activity as Context, "温馨提示", "该系列的所有商品删除后将无法恢复,是否确认删除?") {
                        fragment.mDialog!!.show()
                        fragment.cartPresenter.deleteDeliveryPro("http://appapi.shop.example/cart/delete/", idList, proIdList, false)
                    }
                }
            }, {
                fragment.productPresenter.proCollection(
                    "http://appapi.shop.example/product/collection/", product.productId, product.distDcId, position,product.productType
                )
            })
        // Returning true consumes the long press, so no click fires after it.
        return true
    }

}
