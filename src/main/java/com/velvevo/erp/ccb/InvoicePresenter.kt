/*
 * Requests a coupon list from a caller-given url through the shared network manager and hands the
 * parsed CouponBean list to a callback.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter2
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONException

class InvoicePresenter : BasePresenter2() {


    /**
     * Posts useStatus and the page size to url; sucess runs only when the response is a JSON array.
     */
    fun getInvoiceList(
        url: String,
        useStatus: String,
        pageSize: Int = Int.MAX_VALUE,
        isShowDialog: Boolean = true,
        sucess: (List<CouponBean>) -> Unit
    ) {
        val map = HashMap<String, String>()
        // With the default Int.MAX_VALUE, the page size is sent as "2147483647".
        map["pageSize"] = pageSize.toString()
        map["useStatus"] = useStatus
        // The callback gets isShowDialog and getActivity(); the sucess lambda is reached only
        // through its successArray override.
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, getActivity()) {
            @Throws(JSONException::class)
            override fun successArray(result: JSONArray) {
                // The base handling runs before parsing and before sucess is invoked.
                super.successArray(result)
                // The anonymous TypeToken subclass keeps List<CouponBean> at runtime, so
                // generateEntity can build typed elements.
                val type = object : TypeToken<List<CouponBean>>() {

                }.type
                val mList: List<CouponBean> = generateEntity(result.toString(), type)
                sucess(mList)
            }
        })
    }


}
