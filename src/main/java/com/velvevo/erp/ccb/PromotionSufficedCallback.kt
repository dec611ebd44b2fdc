/*
 * Reports a promotion check to the caller's callback. It passes the "tips" string when present and
 * not JSON null, otherwise an empty string, so each success invokes the callback.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import org.json.JSONObject

class PromotionSufficedCallback(private val presenter: ProductPresenter,//弹窗
                                private val successCallback: (tips: String) -> Unit?,
                                isShowDialog: Boolean, activity: Activity) : NetworkCallbackImpl(isShowDialog, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
       if (!result.isNull("tips")){
           val tips = result.optString("tips")
           successCallback(tips)
       }else{
           successCallback("")
       }
    }
}
