/*
 * Handles the response to a product collect or cancel request. It parses the whole body into a
 * ProductBean, copies a requested type of "2" onto it, and broadcasts the outcome with the product
 * id, list position and bean. It then shows a toast. Failures and error statuses use only the base
 * handling.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showCollectionToast
import org.json.JSONObject

class ProCollectionCallback(private val presenter: ProductPresenter,
                            private val productType : String?,
                            private val productId : String,
                            private val position: Int,
                            isShowDialog: Boolean,
                            activity: Activity)
    : NetworkCallbackImpl(isShowDialog,activity){

    /**
     * 成功
     */
    override fun successAny(result: JSONObject) {
        super.successAny(result)

        val successAnyType = ProCollectionSuccessAnyType().type

        val productBean= result.toString().generateEntity<ProductBean>(successAnyType)

        // Only type "2" overrides the parsed bean's own productType.
        if (!productType.isNullOrEmpty() && productType == "2") {
            productBean.productType = productType
        }

        // A collectionId of "0" counts as cancelled and sends "cancel_pro_success" with
        // showCollectionToast(false). Any other value, such as "57", sends
        // "collection_pro_success" with showCollectionToast(true).
        if (productBean.collectionId == "0") {
            notifyReceivers("cancel_pro_success",
                    listOf(productId),productBean.collectionId,position,productBean)
            showCollectionToast(false)
        } else {
            notifyReceivers("collection_pro_success",
                    listOf(productId),productBean.collectionId,position,productBean)
            showCollectionToast(true)
        }

    }


}
