/*
 * Sends bank-account list, delete and save requests as form-field maps through the shared network
 * manager and passes each outcome to the attached BankView. Every call builds a fresh map and
 * posts it with this presenter as owner and a callback tied to the activity. That callback's
 * success hook then calls the matching view method.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.notifyReceivers
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class BankPresenter : BasePresenter<BankView>() {
    fun getBankList(url: String, pageSize: Int = Int.MAX_VALUE, isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        // The page size is sent under the "pageIndex" key, so with the default value the string
        // "2147483647" is posted.
        map["pageIndex"] = pageSize.toString()
        PUBLIC_NETWORK_MANAGER.post(
            this,
            url,
            map,
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val list = result.optJSONArray("list");
                    // The anonymous TypeToken keeps the List<BankBean> element type at runtime, so
                    // generateEntity can build typed beans from the "list" array.
                    val type = object : TypeToken<List<BankBean>>() {}.type
                    mvpView.bankListSuccess(list.toString().generateEntity(type) as List<BankBean>)

                }
            }
        )
    }

    fun bankDelet(url: String, id: String) {
        val map = HashMap<String, String>()
        map["id"] = id
        PUBLIC_NETWORK_MANAGER.post(
            this,
            url,
            map,
            object : NetworkCallbackImpl(true, activity) {
                override fun success() {
                    super.success()
                    // Broadcasts "change_order_detail" before notifying the view, so other
                    // listeners can refresh their data.
                    notifyReceivers("change_order_detail")
                    mvpView.bankDeletSuccess()
                }
            }
        )
    }

    fun bankAddOrEdit(
        url: String,
        id: String,
        fromTransferName: String,
        fromBankNo: String,
        mobilePhone: String,
        isDefault: String
    ) {
        val map = HashMap<String, String>()
        // an empty id means a new entry is added
        if (id.isNotEmpty()) map["id"] = id
        map["fromTransferName"] = fromTransferName
        map["fromBankNo"] = fromBankNo
        map["mobilePhone"] = mobilePhone
        map["isDefault"] = isDefault
        PUBLIC_NETWORK_MANAGER.post(
            this,
            url,
            map,
            object : NetworkCallbackImpl(true, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // getString throws a JSONException when the response has no "id" key.
                    mvpView.bankSaveSuccess(result.getString("id"))
                }

                override fun success() {
                    super.success()
                    // This success path passes an empty id to the view.
                    mvpView.bankSaveSuccess("")
                }

            }
        )
    }
}
