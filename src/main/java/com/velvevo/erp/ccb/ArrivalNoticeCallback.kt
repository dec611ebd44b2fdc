/*
 * Reads arrivalNoticeValidDays from the response as a string and passes it to the success lambda.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

//到货通知天数
internal class ArrivalNoticeCallback(
    private val presenter: CartPresenter,
    private val success: (String)->Unit,
    private val isShowDialog: Boolean,
    showDialog:Boolean,                 //是否需要dialog
    activity: Activity
) : NetworkCallbackImpl(showDialog,activity) {
    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val jsonObjectType = object : TypeToken<DirectSendBean>() {}.type
        // isNull is true both for a missing key and for a JSON null, so either case yields "N". A
        // value of 7 arrives as "7".
        val received = if(!result.isNull("arrivalNoticeValidDays")){
            result.optString("arrivalNoticeValidDays")
        }else{
            "N"
        }
        success(received)
    }
}
