package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Object responses (the list under "data") and array responses both reach successCallback as
 * List<ProductBean>. Errors get only the base class handling.
 */
class DirPromotionProListCallback(
    private val presenter: ProductPresenter,
    private val successCallback: (List<ProductBean>) -> Unit,
    private val isShowDialog: Boolean,
    isShowLoading: Boolean, activity: Activity
) :
    NetworkCallbackImpl(isShowLoading, activity) {

    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val type = DirPromotionProListSuccessAnyType().type
        successCallback.invoke(generateEntity(result.optString("data"), type))
    }

    override fun successArray(result: JSONArray) {
        super.successArray(result)
        val type = DirPromotionProListSuccessArrayType().type
        successCallback.invoke(generateList(result.toString(), type))
    }
}
