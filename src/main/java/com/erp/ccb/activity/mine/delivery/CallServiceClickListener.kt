/*
 * Offers a click handler that reads the service phone number from shared preferences, falling back
 * to a fixed default, and asks for confirmation in a message dialog before opening the dialer.
 */
package com.erp.ccb.activity.mine.delivery

import android.content.Intent
import android.net.Uri
import android.view.View
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.getSharedPreString

class CallServiceClickListener(private val activity: DeliveryOrderDetailActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val phoneNumber = getSharedPreString("SP_SERVER_PHONE", "4000000000")
        createMsgDialog(activity,
                "联系客服", "呼叫客服电话($phoneNumber)") {
            // ACTION_DIAL only fills the dialer with the tel: number, so the user still places the
            // call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            activity.startActivity(intent)
        }
    }
}
