/*
 * Shared click handler whose only action is broadcasting change_order_list with type 1.
 */
package com.erp.ccb.activity.mine.order

import android.view.View
import com.velvevo.pub.util.notifyReceivers

object ReceiverNotifyClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        notifyReceivers("change_order_list", type = 1)
    }
}
