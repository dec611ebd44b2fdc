/*
 * Click handler for an order row that picks an after-sales screen from the order's orderType and
 * status, then opens it through jumpNewPage with a Bundle of string and boolean extras. For
 * orderType 1 with status 1 or 3, and for any other orderType with status 3, it first shows the
 * fragment's mDialog. It then asks the fragment's mReturnPresenter for returnable products and may
 * call the presenter a second time before opening an input-reason screen. Each presenter call's
 * second callback only dismisses mDialog, so the dialog does not stay up when a request takes that
 * path. The remaining statuses jump at once without touching the dialog. Every path reaches
 * adapter.fragment, and each jump forces fragment.activity to be non-null.
 */
package com.erp.ccb.activity.mine.order

import android.os.Bundle
import android.view.View
import com.velvevo.erp.ccb.OrderListBean
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.mine.returns.DirReturnApplyProListActivity
import com.erp.ccb.activity.mine.returns.DirReturnInputReasonActivity
import com.erp.ccb.activity.mine.returns.ReturnSalsesListActivity
import com.erp.ccb.activity.mine.returns.ReturnTypeActivity
import com.erp.ccb.activity.mine.returns.del.DelReturnApplyProListActivity
import com.erp.ccb.activity.mine.returns.del.DelReturnInputReasonActivity

//根据订单类型和状态进入售后流程
internal class OrderConvertClickListener(private val adapter: OrderListAdapter, private val order: OrderListBean) :
    View.OnClickListener {

    /**
     * The clicked view is not used; the decision rests only on the OrderListBean passed in at
     * construction.
     */
    override fun onClick(view: View?) {
        // orderType 1 has its own status rules; every other value falls into the else branch,
        // including 2, which the isDirectOrder flag checks for.
        when (order.orderType) {
            1 -> {
                //售后服务
                if (order.status == 1 || order.status == 3) {
                    // Checking isShowing first keeps a second tap from calling show on a dialog
                    // that is already visible.
                    if (!adapter.fragment.mDialog.isShowing) {
                        adapter.fragment.mDialog.show()
                    }
                    //售后申请
                    adapter.fragment.mReturnPresenter.apply {
                        // The success lambda receives a result whose productList is a list of
                        // product lists; only its first inner list is examined below.
                        returnDelProlList(
                            "http://api.shop.example/salesReturn/oc/dc/selectProduct",
                            "3",
                            order.orderId,
                            false,
                            {

                                // isReturnall ends up true only when the summed maxReturnQty of
                                // the first group is 0.
                                var isReturnall = false
                                // Only a productList with exactly one group goes through the
                                // send-state checks. A null list, an empty list or one with
                                // several groups falls to the else branch, which opens
                                // DelReturnApplyProListActivity.
                                if (it.productList != null && it.productList.size == 1) {
                                    val retuenList = it.productList[0]
                                    // sendId stays an empty string when the group is empty or its
                                    // first bean has a null sendId, and that blocks the first two
                                    // routes below.
                                    var sendId: String? = ""
                                    if (retuenList.size > 0 && retuenList[0].sendId != null) {
                                        sendId = retuenList[0].sendId
                                    }
                                    // The send status is read from the first bean only; later
                                    // beans in the group are not checked.
                                    var oprationSendStatus = ""
                                    if (retuenList.size > 0 && retuenList[0].sendStatus != null) {
                                        oprationSendStatus = retuenList[0].sendStatus
                                    }
                                    var canReturnNumber = 0
                                    // currentReturnNumber is assigned before toInt runs, so a bean
                                    // with a non-numeric maxReturnQty still gets the copy, but the
                                    // thrown exception is swallowed and it adds nothing to the
                                    // sum. Example: values "2", "0" and "x" give a sum of 2.
                                    for (bean in retuenList) {
                                        try {
                                            bean.currentReturnNumber =
                                                bean.maxReturnQty //添加当前可退货数量
                                            if (!bean.maxReturnQty.isNullOrEmpty())
                                                canReturnNumber += bean.maxReturnQty.toInt()
                                        } catch (e: Exception) {

                                        }
                                    }
                                    // Example: values "0" and "0" sum to 0, so isReturnall is
                                    // true; a sum of 2 makes it false.
                                    isReturnall = canReturnNumber == 0
                                    // isstate is true for send status "0" or "3"; the next line
                                    // covers "4", "5" and "7". Any other value, including an empty
                                    // string, goes to the settle request.
                                    val isstate = oprationSendStatus == "0" || oprationSendStatus == "3"
                                    //进入售后类型选择项目列表
                                    val isReturnTypeState = oprationSendStatus == "4" || oprationSendStatus == "5" || oprationSendStatus == "7"
                                    // The branches are tested in order. Example: sendId non-empty,
                                    // status "3" and all quantities 0 opens
                                    // ReturnSalsesListActivity. The same order with a quantity of
                                    // 1 fails this test, and because "3" is not in the second list
                                    // it goes to the settle request.
                                    if (!sendId.isNullOrEmpty() && isstate && isReturnall) {
                                        val bundle10 = Bundle()
                                        bundle10.putString("id", order.orderId)
                                        jumpNewPage(
                                            this@OrderConvertClickListener.adapter.fragment.activity!!,
                                            ReturnSalsesListActivity::class.java,
                                            bundle10
                                        )
                                        //操作完不用保留dialog
                                        this@OrderConvertClickListener.adapter.fragment.mDialog.dismiss()
                                    } else if (!sendId.isNullOrEmpty() && isReturnTypeState) {
                                        // This branch is reached with a non-empty sendId and send
                                        // status "4", "5" or "7"; status "0" or "3" cannot reach
                                        // it because of the send-state lists.
                                        val bundle = Bundle()
                                        bundle.putString("id", order.orderId)
                                        // Inside the orderType 1 branch this comparison evaluates
                                        // to false.
                                        bundle.putBoolean("isDirectOrder", order.orderType == 2) //获取售后订单列表（分销与直营区分）
                                        jumpNewPage(
                                            this@OrderConvertClickListener.adapter.fragment.activity!!,
                                            ReturnTypeActivity::class.java,
                                            bundle
                                        )
                                        //操作完不用保留dialog
                                        this@OrderConvertClickListener.adapter.fragment.mDialog.dismiss()
                                    } else {
                                        // The settle call receives the whole first group,
                                        // including the updated currentReturnNumber values, and
                                        // receives sendId with null replaced by an empty string.
                                        this@OrderConvertClickListener.adapter.fragment.mReturnPresenter.apply {
                                            orderReturnDelApply(
                                                "http://api.shop.example/salesReturn/oc/dc/selectProduct/settle",
                                                "3",
                                                order.orderId,
                                                retuenList,
                                                "",
                                                sendId ?: "",
                                                false ,
                                                {

                                                    //生成售后申请单数据
                                                    val bundle = Bundle()
                                                    // The returnId extra is an empty string, and the
                                                    // string returned by the settle call is passed on as
                                                    // return_select_pro_list.
                                                    bundle.putString("returnId", "")
                                                    bundle.putString("id", order.orderId)
                                                    bundle.putString("return_select_pro_list", it)
                                                    bundle.putString("returnType", "3")
                                                    bundle.putBoolean("isShadeEditButton", true)
                                                    jumpNewPage(
                                                        this@OrderConvertClickListener.adapter.fragment.activity!!,
                                                        DelReturnInputReasonActivity::class.java,
                                                        bundle
                                                    )

                                                    // The dialog is dismissed after the jump is
                                                    // requested, on the success path as well as in the
                                                    // second callback.
                                                    this@OrderConvertClickListener.adapter.fragment.mDialog.dismiss()
                                                },
                                                { this@OrderConvertClickListener.adapter.fragment.mDialog.dismiss() }
                                            )
                                        }
                                    }
                                } else {
                                    // This path opens the product list with an empty selection and
                                    // returnType "3", the same value the settle request uses.
                                    val bundle = Bundle()
                                    bundle.putString("id", order.orderId)
                                    bundle.putString("return_select_pro_list", "")
                                    bundle.putString("returnType", "3")
                                    jumpNewPage(
                                        this@OrderConvertClickListener.adapter.fragment.activity!!,
                                        DelReturnApplyProListActivity::class.java,
                                        bundle
                                    )
                                    // Dismissal is needed here because the dialog was shown before
                                    // the first request.
                                    this@OrderConvertClickListener.adapter.fragment.mDialog.dismiss()
                                }
                            },
                            { this@OrderConvertClickListener.adapter.fragment.mDialog.dismiss() }
                        )
                    }
                } else if (order.status == 19) {
                    //售后服务
                    val bundle = Bundle()
                    // Status 19 opens the product list directly with returnType "1", with no
                    // request and no dialog.
                    bundle.putString("id", order.orderId)
                    bundle.putString("return_select_pro_list", "")
                    bundle.putString("returnType", "1")
                    jumpNewPage(
                        this@OrderConvertClickListener.adapter.fragment.activity!!,
                        DelReturnApplyProListActivity::class.java,
                        bundle
                    )
                } else {
                    //售后服务
                    val bundle = Bundle()
                    // Any other status for orderType 1 opens the return type screen with only the
                    // id and the isDirectOrder flag.
                    bundle.putString("id", order.orderId)
                    bundle.putBoolean("isDirectOrder", order.orderType == 2) //获取售后订单列表（分销与直营区分）
                    jumpNewPage(
                        this@OrderConvertClickListener.adapter.fragment.activity!!,
                        ReturnTypeActivity::class.java,
                        bundle
                    )
                }
            }
            else -> {
                // For orderType values other than 1, status alone selects the route.
                when (order.status) {
                    3 -> {
                        if (!adapter.fragment.mDialog.isShowing) {
                            adapter.fragment.mDialog.show()
                        }
                        //先查询商品
                        adapter.fragment.mReturnPresenter.apply {
                            // The success lambda passes the beans it receives unchanged to
                            // orderReturnApply. The arguments 1 and Int.MAX_VALUE are the same on
                            // every call.
                            dsOrderDetaiReturnlList(
                                "http://api.shop.example/salesReturn/productDetails/",
                                "3",
                                order.orderId,
                                1,
                                Int.MAX_VALUE,
                                false,
                                { beans ->

                                    this@OrderConvertClickListener.adapter.fragment.mReturnPresenter.apply {
                                        // The string this request returns becomes
                                        // return_select_pro_list for DirReturnInputReasonActivity.
                                        // If the request takes the second callback, only the
                                        // dialog is dismissed and no page opens.
                                        orderReturnApply(
                                            "http://api.shop.example/salesReturn/returnDetail/",
                                            "3",
                                            order.orderId,
                                            beans,
                                            "",
                                            false,
                                            {

                                                //生成售后申请单数据
                                                val bundle = Bundle()
                                                // These extras match the orderType 1 settle path,
                                                // but the target here is
                                                // DirReturnInputReasonActivity.
                                                bundle.putString("returnId", "")
                                                bundle.putString("id", order.orderId)
                                                bundle.putString("return_select_pro_list", it)
                                                bundle.putString("returnType", "3")
                                                bundle.putBoolean("isShadeEditButton", true)
                                                jumpNewPage(
                                                    this@OrderConvertClickListener.adapter.fragment.activity!!,
                                                    DirReturnInputReasonActivity::class.java,
                                                    bundle
                                                )

                                                // The dialog is closed after the jump, so it does
                                                // not stay over the new page.
                                                this@OrderConvertClickListener.adapter.fragment.mDialog.dismiss()
                                            },
                                            {
                                                // The dialog shown before the first request is
                                                // closed here as well.
                                                this@OrderConvertClickListener.adapter.fragment.mDialog.dismiss()
                                            }
                                        )
                                    }
                                },
                                {
                                    // If the product query takes its second callback, the apply
                                    // request is never sent and only the dialog is closed.
                                    this@OrderConvertClickListener.adapter.fragment.mDialog.dismiss()
                                }
                            )
                        }
                    }
                    // Example: status 5 sets returnTypeString to "3", while status 1, 20, 22 or 24
                    // keeps "1". Each of these opens DirReturnApplyProListActivity with an empty
                    // selection.
                    5, 20, 22, 24, 1 -> {
                        var returnTypeString = "1"
                        if (order.status == 5) {
                            returnTypeString = "3"
                        }
                        //售后服务
                        val bundle = Bundle()
                        bundle.putString("id", order.orderId)
                        bundle.putString("return_select_pro_list", "")
                        bundle.putString("returnType", returnTypeString)
                        jumpNewPage(
                            this@OrderConvertClickListener.adapter.fragment.activity!!,
                            DirReturnApplyProListActivity::class.java,
                            bundle
                        )
                    }
                    else -> {
                        //售后服务
                        val bundle = Bundle()
                        // Here isDirectOrder is true only when orderType is 2; any other orderType
                        // besides 1 sends false.
                        bundle.putString("id", order.orderId)
                        bundle.putBoolean("isDirectOrder", order.orderType == 2) //获取售后订单列表（分销与直营区分）
                        jumpNewPage(
                            this@OrderConvertClickListener.adapter.fragment.activity!!,
                            ReturnTypeActivity::class.java,
                            bundle
                        )
                    }
                }
            }
        }
    }
}
