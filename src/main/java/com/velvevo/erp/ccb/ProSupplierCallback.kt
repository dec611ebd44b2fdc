/*
 * Turns a supplier query response into one page of ProSupplier items and hands it to the
 * presenter's view through proSupplierSuccess.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.generateEntity
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.lang.reflect.Type

class ProSupplierCallback(private val presenter: ProductPresenter,//弹窗
                          private val isShowDialog: Boolean, showDialog: Boolean, activity: Activity?) : NetworkCallbackImpl(showDialog, activity ?: null) {
    override fun successAny(result: JSONObject) {
        super.successAny(result)

        // The anonymous TypeToken subclass keeps the generic argument at runtime, so the page's
        // items are parsed as ProSupplier objects.
        val tToken: Type = object : TypeToken<PageDataBean<ProSupplier>>() {}.type
        presenter.mvpView.proSupplierSuccess(generateEntity<PageDataBean<ProSupplier>>(result.toString(), tToken))

    }
}
