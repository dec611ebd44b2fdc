/*
 * Handles the place-order button: the order is only created once the activity's checkRisk()
 * returns true, sometimes after a confirmation dialog.
 */
package com.erp.ccb.activity.mine.delivery

import android.view.View
import com.erp.ccb.util.createMsgDialog1

//首单先提示确认收货地址，再下单
class CreateOrderClickListener(
        private val activity: DeliveryOrderDetailActivity
):View.OnClickListener {
    override fun onClick(v: View?) {
        // Any isFirstOrder value other than exactly "1", null included, skips the dialog and goes
        // straight to the risk check.
        if (activity.isFirstOrder.isNullOrEmpty() || activity.isFirstOrder != "1"){
            if (activity.checkRisk())activity.creatOrder()
        }else{
            // The dialog shows firstOrderAlert; its confirm button runs the same
            // checkRisk-then-creatOrder path, and the other button calls changeAddress instead.
            createMsgDialog1(activity, "温馨提示", activity.firstOrderAlert, false, "确认", "返回修改地址",
                    View.OnClickListener {
                        if (activity.checkRisk())activity.creatOrder()
                    }, View.OnClickListener {
                activity.changeAddress()
            })
        }
    }

}
