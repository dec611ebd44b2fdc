/*
 * Decides what the order detail's return action does, based on activity.status. Statuses 1 and 3
 * ask mReturnPresenter for returnable products while mDialog is shown. Statuses 4, 12, 15, 17 and
 * 19 open either the compensation product picker or the existing return list. Every other status
 * opens ReturnTypeActivity, unless status 13's return time has passed.
 */
package com.erp.ccb.activity.mine.delivery

import android.os.Bundle
import android.view.View
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.parseDate
import com.erp.ccb.activity.mine.returns.ReturnSalsesListActivity
import com.erp.ccb.activity.mine.returns.ReturnTypeActivity
import com.erp.ccb.activity.mine.returns.del.DelReturnApplyProListActivity
import java.util.Date

class OrderActionClickListener(
        private val activity: DeliveryOrderDetailActivity
): View.OnClickListener {
    override fun onClick(v: View?) {
        //状态1、3：查询可退商品
        if ("1"==activity.status||"3"==activity.status){
            // The isShowing check keeps a second tap during the request from showing the same
            // dialog again.
            if (!activity.mDialog.isShowing)activity.mDialog.show()
            activity.mReturnPresenter.returnDelProlList("http://api.store.example/salesReturn/oc/dc/selectProduct",
                    "3",activity.orderId,false,
                    {
                        if (activity.mDialog.isShowing)activity.mDialog.dismiss()
                    },
                    {
                        if (activity.mDialog.isShowing)activity.mDialog.dismiss()
                    })
        }else if ("15"==activity.status||"4"==activity.status||"12"==activity.status||"17"==activity.status||"19"==activity.status){
            // With status 19 and an enableCompensateTime later than now, the picker opens with
            // returnType "1" and an empty preselected list, and the early return skips the
            // return-list jump below.
            if ("19" == activity.status) {
                if (!activity.enableCompensateTime.isNullOrEmpty()) {
                    val parseDate = parseDate(activity.enableCompensateTime!!, "yyyy-MM-dd HH:mm:ss")!!
                    if (parseDate.after(Date())) {
                        val bundle = Bundle()
                        bundle.putString("id", activity.orderId)
                        bundle.putString("return_select_pro_list", "")
                        bundle.putString("returnType", "1")
                        jumpNewPage(activity, DelReturnApplyProListActivity::class.java, bundle)
                        return
                    }
                }
            }
            //退货单已生成时查看退货列表
            if (!activity.haveReturn.isNullOrEmpty() && activity.haveReturn == "1") {
                val intent = activity.intent
                // The whole incoming extras Bundle is forwarded, so the return list gets the same
                // keys this screen was opened with.
                jumpNewPage(activity, ReturnSalsesListActivity::class.java, intent.extras!!)
            }
        }else{
            // Any exception here, such as a time string parseDate cannot handle, is swallowed and
            // falls through to ReturnTypeActivity.
            try {
                if ("13"==activity.status){
                    if (!activity.enableReturnTime.isNullOrEmpty()) {
                        val parseDate = parseDate(activity.enableReturnTime!!, "yyyy-MM-dd HH:mm:ss")!!
                        // Once status 13's return time has passed, the tap opens the return list
                        // or does nothing; it never reaches ReturnTypeActivity.
                        if (parseDate.before(Date())){
                            if (!activity.haveReturn.isNullOrEmpty() && activity.haveReturn == "1") {
                                val intent = activity.intent
                                jumpNewPage(activity, ReturnSalsesListActivity::class.java, intent.extras!!)
                            }
                            return
                        }
                    }
                }
            }catch (ex:Exception){
            }

            // Reached for every status not matched above, including 13 with an empty
            // enableReturnTime or one still in the future.
            val bundle = Bundle()
            bundle.putString("id", activity.orderId)
            bundle.putBoolean("isDirectOrder", false)
            jumpNewPage(activity, ReturnTypeActivity::class.java, bundle)
        }
    }

}
