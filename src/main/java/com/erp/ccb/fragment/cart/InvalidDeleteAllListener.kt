/*
 * After confirmation, deletes every item held in validList. Each series is flattened into its
 * sub-products, so the request carries one id and one productId per cart line.
 */
package com.erp.ccb.fragment.cart

import android.content.Context
import android.view.View
import com.velvevo.pub.util.createMsgDialog

class InvalidDeleteAllListener(val fragment: DeliveryCartFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // With validList empty, the click does nothing and no dialog opens.
        if (fragment.validList.size > 0) {
            val idList = mutableListOf<String>()
            val proIdList = mutableListOf<String>()
            // Example: one standalone product plus a series of two yields three ids and three
            // productIds, in list order.
            fragment.validList.forEach { product ->
                if (product.productSetId == "0") {
                    idList.add(product.id)
                    proIdList.add(product.productId)
                } else {
                    product.productList.forEach {
                        idList.add(it.id)
                        proIdList.add(it.productId)
                    }
                }
            }
            createMsgDialog(fragment.activity as Context, "温馨提示", "确认要删除全部失效商品吗?") {
                // The lists are built at click time, so the request sends what was collected then.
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

}
