/*
 * Posts the chosen sub-customer id to a caller-supplied URL and, on success, copies store, cart
 * count, supplier, upload and transfer-record fields from the reply into shared preferences before
 * telling the view. The two public entry points differ only in the flag handed to the network
 * callback. A successful reply, a reply carrying an error message and a failed request each end in
 * a different SelectDeptView method.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.putSharedPreBoolean
import com.velvevo.pub.util.putSharedPreString
import com.velvevo.pub.util.showToast
import org.json.JSONObject

class SelectDeptPresenter : BasePresenter<SelectDeptView>() {

    fun silentSelectDept(url: String, id: String) {
        selectDept(url, id)
    }

    fun highProfileSelectDept(url: String, id: String) {
        selectDept(url, id, true)
    }

    /**
     * flag is passed as the first argument of NetworkCallbackImpl; silentSelectDept relies on the
     * default false, and highProfileSelectDept passes true.
     */
    private fun selectDept(url: String, id: String, flag: Boolean = false) {
        val map = HashMap<String, String>()
        // subCustomerId is the only request parameter, and the same id is saved as sp_store_id on
        // success.
        map["subCustomerId"] = id


        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(flag, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The store id comes from the argument, not from the reply.
                putSharedPreString("sp_store_id", id)
                putSharedPreString("sp_store_name", result.optString("subCustomerName"))
                putSharedPreString("sp_cart_num", result.optString("totalQty"))
                putSharedPreString("sp_cart_ds_num", result.optString("supplierTotalQty"))
                putSharedPreString("sp_cart_sc_num", result.optString("specialTotalQty"))
                //供货商id
                putSharedPreString(SP_SUPPLIER_ID, result.optString("supplierId"))
                //供货商名称
                putSharedPreString(SP_SUPPLIER_NAME, result.optString("supplierName"))
                //供货商电话
                putSharedPreString(SP_SUPPLIER_PHONE, result.optString("supplierPhone"))
                //服务热线
                putSharedPreString(SP_SERVER_PHONE, result.optString("serviceTelPhone"))
                // Fields guarded by isNull are written only when present and non-null, so an
                // absent field keeps whatever value was stored before.
                if (!result.isNull("ccbImageUploadId")) {
                    putSharedPreString(SP_OSS_ACCESS_KEY_ID, result.optString("ccbImageUploadId"))
                }
                if (!result.isNull("ccbImageUploadS")) {
                    putSharedPreString(SP_OSS_ACCESS_KEY_SECRET, result.optString("ccbImageUploadS"))
                }
                if (!result.isNull("ccbImageUploadET")) {
                    putSharedPreString(SP_OSS_END_POINT, result.optString("ccbImageUploadET"))
                }
                if (!result.isNull("ccbImageUploadBtName")) {
                    putSharedPreString(SP_OSS_BUCKET_NAME, result.optString("ccbImageUploadBtName"))
                }
                if (!result.isNull("ossImgUrl")) {
                    putSharedPreString(SP_OSS_UPLOAD_URL, result.optString("ossImgUrl"))
                }
                if (!result.isNull("ossUploadPath")) {
                    putSharedPreString(SP_OSS_UPLOAD_PATH, result.optString("ossUploadPath"))
                }
                if (!result.isNull("ossCustomerUploadPath")) {
                    putSharedPreString(
                        SP_OSS_CUSTOMER_UPLOAD_PATH,
                        result.optString("ossCustomerUploadPath")
                    )
                }
                // Stored as true only when the text is exactly "true": a JSON true or "true" gives
                // true, while "TRUE" or "1" gives false.
                if (!result.isNull(SP_OSS_PRO_SHOW_DIST_QTY)) {
                    putSharedPreBoolean(
                        SP_OSS_PRO_SHOW_DIST_QTY,
                        "true" == result.optString(SP_OSS_PRO_SHOW_DIST_QTY)
                    )
                }
                // These two are unguarded, so optString's default overwrites any earlier value
                // when the field is missing.
                putSharedPreString(
                    SP_TRANSFER_RECORD_BANK,
                    result.optString(SP_TRANSFER_RECORD_BANK)
                )
                putSharedPreString(
                    SP_TRANSFER_RECORD,
                    result.optString(SP_TRANSFER_RECORD)
                )

                // Runs after every preference write, so the view sees the new values when it is
                // notified.
                mvpView.selectDeptSuccess()
            }

            // Transport failure runs the base handling first and then notifies the view.
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.selectDeptFail()
            }

            // The base successError is not called, so this override dismisses itself before
            // showing errorMsg; status and result are ignored.
            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                dismiss()
                showToast(errorMsg)
                mvpView.selectDeptSuccessError()
            }
        })
    }
}
