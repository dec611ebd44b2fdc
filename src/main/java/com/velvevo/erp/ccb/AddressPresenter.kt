/*
 * Sends address-related form posts through the shared network manager and reports each outcome to
 * the attached view. Each method builds a string map of parameters, posts it with this presenter
 * and a callback bound to the activity, and on success passes the parsed result or a plain signal
 * to mvpView. List and detail responses are parsed into AddressBean objects through Gson TypeToken
 * types. A deletion also broadcasts "change_order_detail" to receivers. Saving either edits an
 * existing record or creates one under a sub-customer, depending on whether an id is given.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.notifyReceivers
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class AddressPresenter : BasePresenter<AddressView>() {

    /**
     * Callers that pass only url and subCustomerId send Int.MAX_VALUE and forward true as the
     * callback's first argument.
     */
    fun getAddressList(url: String, subCustomerId: String, pageSize: Int = Int.MAX_VALUE, isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        map["pageIndex"] = pageSize.toString()
        map["subCustomerId"] = subCustomerId
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val array = result.optJSONArray("list")
                // The anonymous TypeToken subclass keeps the generic List<AddressBean> type at
                // runtime, which a plain class literal would lose to erasure.
                val type = object : TypeToken<List<AddressBean>>() {}.type
                mvpView.addressListSuccess(generateEntity(array.toString(), type))
            }
        })
    }

    fun addressInfo(url: String, id: String) {
        val map = HashMap<String, String>()
        map["id"] = id
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The whole response object, not a nested field, is parsed as a single
                // AddressBean.
                val type = object : TypeToken<AddressBean>() {}.type
                mvpView.addressInfoSuccess(generateEntity(result.toString(), type))
            }
        })
    }

    fun addressDelet(url: String, id: String) {
        val map = HashMap<String, String>()
        map["id"] = id
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, activity) {
            override fun success() {
                super.success()
                // The broadcast goes out before the view callback, so registered receivers learn
                // of the change as soon as the deletion succeeds.
                notifyReceivers("change_order_detail")
                mvpView.addressDeletSuccess()
            }
        })
    }

    fun addressAddOrEdit(url: String, id: String, subCustomerId: String, receiver: String,
                      receiveMobilePhone: String, receiveTelePhone: String,
                      receiveRegionId: String, receiveAddress: String, isDefault: String) {
        val map = HashMap<String, String>()
        // An empty id means a new address, so the record is tied to subCustomerId and no id is
        // sent. A non-empty id edits that record and omits subCustomerId.
        if (id.length > 0) {
            map["id"] = id
        } else {
            map["subCustomerId"] = subCustomerId
        }
        map["receiver"] = receiver
        map["receiveMobilePhone"] = receiveMobilePhone
        map["receiveTelePhone"] = receiveTelePhone
        map["receiveRegionId"] = receiveRegionId
        map["receiveAddress"] = receiveAddress
        map["isDefault"] = isDefault
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                mvpView.addressSaveSuccess()
            }

            // Both success overrides call addressSaveSuccess, so the view is notified whichever
            // success callback fires.
            override fun success() {
                super.success()
                mvpView.addressSaveSuccess()
            }
        })
    }
}
