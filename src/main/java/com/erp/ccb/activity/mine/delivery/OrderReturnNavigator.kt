/*
 * Routes a return request from the delivery order detail to a return screen. If the data does not
 * hold exactly one product group, it opens the product selection list. Otherwise it reads the send
 * id and status from the group's first item. From these it chooses the sales return list, the
 * return type page, or a settle call to the server followed by the reason input page. Every branch
 * dismisses the activity's mDialog.
 */
package com.erp.ccb.activity.mine.delivery

import android.os.Bundle
import com.velvevo.erp.ccb.ReturnBean
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.mine.returns.ReturnSalsesListActivity
import com.erp.ccb.activity.mine.returns.ReturnTypeActivity
import com.erp.ccb.activity.mine.returns.del.DelReturnApplyProListActivity
import com.erp.ccb.activity.mine.returns.del.DelReturnInputReasonActivity

class OrderReturnNavigator(private val activity: DeliveryOrderDetailActivity): (ReturnBean) -> Unit {
    override fun invoke(it: ReturnBean) {
                // Null data or several groups, for example two, skip all status checks and use
                // return type 3 with an empty selection.
                if (it.productList == null || it.productList.size != 1) {
                    val bundle = Bundle()
                    bundle.putString("id", activity.orderId)
                    bundle.putString("return_select_pro_list", "")
                    bundle.putString("returnType", "3")
                    jumpNewPage(activity, DelReturnApplyProListActivity::class.java, bundle)
                    activity.mDialog.dismiss()
                    return
                }
                //单商品
                val productList = it.productList[0]
                var sendId: String? = ""
                if (productList.size > 0 && productList[0].sendId != null) sendId = productList[0].sendId
                var sendStatus: String? = ""
                if (productList.size > 0 && productList[0].sendStatus != null) sendStatus = productList[0].sendStatus
                //是否有商品最大可退数量为0
                var isMaxReturnQty = false
                // Any one item with maxReturnQty "0" sets the flag, and later items never clear
                // it.
                for (item in productList) {
                    if (!item.maxReturnQty.isNullOrEmpty() && item.maxReturnQty == "0")
                        isMaxReturnQty = true
                }
                val isNotSend = "0" == sendStatus || "3" == sendStatus

                val isSendOrAddr = "4" == sendStatus || "5" == sendStatus || "7" == sendStatus
                // Example: with sendId set, sendStatus "3" and one item at "0", this branch runs.
                // The same item with status "5" falls to the next branch whatever its quantities.
                if (!sendId.isNullOrEmpty() && isNotSend && isMaxReturnQty) {
                    val bundle = Bundle()
                    bundle.putString("id", activity.orderId)
                    jumpNewPage(activity, ReturnSalsesListActivity::class.java, bundle)
                    activity.mDialog.dismiss()
                } else if (!sendId.isNullOrEmpty() && isSendOrAddr) {
                    val bundle = Bundle()
                    bundle.putString("id", activity.orderId)
                    bundle.putBoolean("isDirectOrder", false)
                    jumpNewPage(activity, ReturnTypeActivity::class.java, bundle)
                    activity.mDialog.dismiss()
                } else {
                    // An empty sendId always reaches this branch. The settle result string becomes
                    // the product selection passed to the reason page, and the trailing lambda
                    // also dismisses the dialog.
                    activity.mReturnPresenter.orderReturnDelApply("http://appapi.example/salesReturn/oc/dc/selectProduct/settle", "3", activity.orderId, productList,
                            sendId = sendId ?: "", isShowDialog = false,
                            success = {
                                val bundle = Bundle()
                                bundle.putString("returnId", "")
                                bundle.putString("id", activity.orderId)
                                bundle.putString("return_select_pro_list", it)
                                bundle.putString("returnType", "3")
                                bundle.putBoolean("isShadeEditButton", true)
                                jumpNewPage(activity, DelReturnInputReasonActivity::class.java, bundle)
                                activity.mDialog.dismiss()
                            }
                    ) { activity.mDialog.dismiss() }
                }
    }
}
