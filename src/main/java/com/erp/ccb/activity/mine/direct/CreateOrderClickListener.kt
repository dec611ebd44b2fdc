/*
 * Handles the submit-order button on an unsubmitted order. When the activity's isFirstOrder is
 * "1", it first shows a dialog with firstOrderAlert. In that dialog, "确认" creates the order only
 * if checkRisk passes, and the second button opens address selection instead. For any other
 * isFirstOrder value, it runs the same checkRisk-then-creatOrder step directly.
 */
package com.erp.ccb.activity.mine.direct

import android.view.View
import com.erp.ccb.util.createMsgDialog1

internal class CreateOrderClickListener(private val activity: DirectOrderDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 首单时先提示确认收货地址
        if (!activity.isFirstOrder.isNullOrEmpty() && activity.isFirstOrder == "1") {
            createMsgDialog1(activity,"温馨提示",activity.firstOrderAlert,false,"确认","返回修改地址",View.OnClickListener {
                if (activity.checkRisk()) {
                    //创建订单
                    activity.creatOrder()
                }
            },View.OnClickListener {
                activity.changeAddress()
            })
        } else {
            if (activity.checkRisk()) {
                //创建订单
                activity.creatOrder()
            }
        }
    }
}
