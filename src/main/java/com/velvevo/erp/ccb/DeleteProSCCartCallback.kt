/*
 * Handles a successful product delete. It updates the stored sp_cart_sc_num count from totalQty,
 * then broadcasts the removed product ids together with dcId under delet_pro_special.
 */
package com.velvevo.erp.ccb

import android.app.Activity
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import org.json.JSONObject

internal class DeleteProSCCartCallback(
    private val presenter: CartPresenter,
    private val proIdList: List<String>,
    private val dcId: String,
    private val isShowDialog: Boolean,
    showDialog: Boolean,                 //是否需要dialog
    activity: Activity
) : NetworkCallbackImpl(showDialog, activity) {
    override fun successAny(result: JSONObject) {
        super.successAny(result)
        val cartNum = result.optString("totalQty")
        // add_cart_num is sent only when the count changed. For example, a stored "5" and a
        // totalQty of "3" triggers it. A missing totalQty reads as "", which also counts as a
        // change unless the stored value is "".
        if (cartNum != getSharedPreString("sp_cart_sc_num", "")) {
            putSharedPreString("sp_cart_sc_num", cartNum)
            notifyReceivers("add_cart_num")
        }
        // This is sent on every success, whether or not the count changed.
        notifyReceivers("delet_pro_special",proIdList,dcId = dcId)
    }

}
