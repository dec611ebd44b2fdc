/*
 * Posts a supplier join application to a fixed endpoint with the applicant's name, phone and
 * supply category. The result is reported through the caller's lambda on success or a toast on
 * error.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter2
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.showToast
import org.json.JSONObject

class BrandMerchantsPresenter : BasePresenter2() {
    fun applyBrandMerchants(
        isShowDialog: Boolean = true,
        joinerName: String,
        mobilePhone: String,
        supplyCategory: String,
        callbackSuccess: () -> Unit
    ) {
        val map = HashMap<String, String>()
        map["joinerName"] = joinerName
        map["mobilePhone"] = mobilePhone
        map["supplyCategory"] = supplyCategory
        PUBLIC_NETWORK_MANAGER.post(
            this,
            "https://appapi.supplier.example/user/supplierJoin/",
            map,
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                 // optString yields an empty string when "insertId" is missing, so callbackSuccess
                 // runs only when the server returned a non-empty id.
                 val id=   result.optString("insertId")
                    if (id.isNotEmpty()){
                        callbackSuccess()
                    }
                }

                override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                    // Dismisses the dialog and shows the server's errorMsg as a toast instead of
                    // calling the base handler.
                    dismiss()
                    showToast(errorMsg)
                }
            }
        )
    }
}
