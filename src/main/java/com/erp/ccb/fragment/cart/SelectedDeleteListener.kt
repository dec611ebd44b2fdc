/*
 * Gathers every selected cart line from the fragment's list and, after confirmation, asks the cart
 * presenter to delete them in one request. Series and products of productType "2" contribute their
 * selected sub-products, while other standalone products contribute themselves. An empty selection
 * shows a toast instead.
 */
package com.erp.ccb.fragment.cart

import android.content.Context
import android.view.View
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.showToast

class SelectedDeleteListener(private val fragment: DeliveryCartFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        val idList = mutableListOf<String>()
        val proIdList = mutableListOf<String>()
        (0 until fragment.list.size).forEach {
            fragment.list[it].let { product ->
                if (product.productSetId == "0") {
                    // A standalone product of type "2" is treated like a series: its own
                    // isSelected flag is ignored, and only selected entries of productList count.
                    if (product.productType != null && product.productType?.isNotEmpty()!! && product.productType == "2") {
                        product.productList.forEach _List@{ seriseProduct ->
                            if (seriseProduct.isSelected) {
                                idList.add(seriseProduct.id)
                                proIdList.add(seriseProduct.productId)
                            }
                        }
                    } else {
                        // Example: plain products A (selected) and B (not selected) give idList
                        // [A.id] and proIdList [A.productId].
                        if (product.isSelected) {
                            idList.add(product.id)
                            proIdList.add(product.productId)
                        }
                    }
                } else {
                    // For a series, the selection lives on each sub-product rather than on the
                    // series entry.
                    product.productList.forEach { seriseProduct ->
                        if (seriseProduct.isSelected) {
                            idList.add(seriseProduct.id)
                            proIdList.add(seriseProduct.productId)
                        }
                    }
                }
            }
        }

        // Nothing selected means no dialog and no request.
        if (idList.size == 0) {
            showToast("请选择!")
            return
        }
        createMsgDialog(fragment.activity as Context, "温馨提示", "选中的商品删除后将无法恢复,是否确认删除?") {
            // The loading dialog appears only after the user confirms.
            fragment.mDialog!!.show()
            fragment.cartPresenter.deleteDeliveryPro(
                "http://appapi.shop.example/cart/delete/",
                idList,
                proIdList,
                false
            )
        }
    }
}
