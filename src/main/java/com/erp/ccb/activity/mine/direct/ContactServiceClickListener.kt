/*
 * Shows a message dialog with the supplier's mobile number; the listener handed to createMsgDialog
 * opens the phone dialer with a tel: URI of that number, which dials nothing until the user
 * confirms there.
 */
package com.erp.ccb.activity.mine.direct

import android.content.Intent
import android.net.Uri
import android.view.View
import com.velvevo.erp.ccb.DirectOrderDetailBean
import com.velvevo.pub.util.createMsgDialog

/**
 * 联系客服
 */
class ContactServiceClickListener(private val activity: DirectOrderDetailActivity, private val orderDetailBean: DirectOrderDetailBean) : View.OnClickListener{
    override fun onClick(view: View?) {
        createMsgDialog(activity, "联系客服", "呼叫客服电话(${orderDetailBean.supplierMobilePhone})", false, null, View.OnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${orderDetailBean.supplierMobilePhone}"))
            activity.startActivity(intent)
        })
    }
}
