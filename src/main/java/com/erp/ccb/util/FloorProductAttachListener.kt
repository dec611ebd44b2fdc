/*
 * Keeps a product item's quantity display in step with cart events while the item view is
 * attached. Attaching registers a Receiver. Detaching unregisters it and removes this listener
 * from the item, so it reacts only until the first detach. Events are matched to the product by
 * serviceType: type "2" uses delivery events keyed by productId, and the other types use
 * direct-send events keyed by productId followed by supplierId.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.TextView

import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.util.Receiver
import com.velvevo.pub.util.registerReceivers
import com.velvevo.pub.util.removeReceivers
import com.belteno.ccb.R

class FloorProductAttachListener(private val item: View, private val product: ProductBean) :
    View.OnAttachStateChangeListener {

    /**
     * Both views are looked up once, when the listener is built, so item must already contain them
     * at that point.
     */
    val subClick = item.findViewById<TextView>(R.id.sub_click)
    val tvNum = item.findViewById<TextView>(R.id.tv_product_num)
    val receiver = object : Receiver {
        override fun receive(name: String, o: Any?) {
            // Plain name events are only passed on to the interface's default handling.
            super.receive(name, o)
        }

        // Add events compare only the first list entry with this product, while delete events scan
        // the whole list.
        override fun receive(proName: String, list: MutableList<String>?, orderQty: String, lastOrderQty: Int, any: Any?) {
            if(product.serviceType == "2"){
                when (proName) {
                    "add_pro_delivery" -> {
                        if (list != null && product.productId == list[0]) {
                            handleReceiver(orderQty)
                        }
                    }

                    "delete_pro_delivery" -> { //删除商品
                        list?.let {
                            it.forEach {
                                if (product.productId == it) {
                                    handleReceiver("0")
                                    // Because forEach is inline, this return leaves receive
                                    // itself, so the scan stops at the first match.
                                    return
                                }
                            }
                        }
                    }
                }
            }else{
                when (proName) {
                    "add_pro_direct_send" -> {
                        // The key is the two ids joined: productId "12" and supplierId "7" give
                        // "127".
                        if (list != null && "${product.productId}${product.supplierId}" == list[0]) {
                            handleReceiver(orderQty)
                        }
                    }
                    "delete_pro_direct_send" -> { //删除商品
                        list?.let {
                            it.forEach {
                                if (it == "${product.productId}${product.supplierId}") {
                                    handleReceiver("0")
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }

        // Writes the quantity onto the ProductBean (map is the same object, not a copy), then
        // updates the count text and the minus-button image. A value of "0" clears the count and
        // shows the default image.
        private fun handleReceiver(orderQty: String) {
            val map = product
            map.orderQty = orderQty
            if(orderQty == "0"){
                tvNum.text = ""
                subClick.setBackgroundResource(R.mipmap.sub_default_img)
            }else{
                tvNum.text = orderQty
                subClick.setBackgroundResource(R.mipmap.sub_img)
            }
        }
    }

    override fun onViewDetachedFromWindow(p0: View) {
        item.removeOnAttachStateChangeListener(this)
        removeReceivers(receiver)
    }

    override fun onViewAttachedToWindow(p0: View) {
        registerReceivers(receiver)
    }

}
