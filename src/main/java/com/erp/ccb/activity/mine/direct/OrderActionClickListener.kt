/*
 * Routes a tap on the order action button to a return or after-sales page chosen by the activity's
 * status string, with time limits and the haveReturn flag refining some branches. For status "3"
 * it first loads the order's products, marks each for full return, submits that list through the
 * activity's return presenter and only then opens the reason page, with the loading dialog
 * covering both requests. Other statuses jump directly, passing the order id and a returnType in a
 * Bundle or in the activity's own intent extras.
 */
package com.erp.ccb.activity.mine.direct

import android.os.Bundle
import android.view.View
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.parseDate
import com.erp.ccb.activity.mine.returns.DirReturnApplyProListActivity
import com.erp.ccb.activity.mine.returns.DirReturnInputReasonActivity
import com.erp.ccb.activity.mine.returns.ReturnSalsesListActivity
import com.erp.ccb.activity.mine.returns.ReturnTypeActivity
import java.util.Date

/**
 * 订单操作点击监听器
 */
class OrderActionClickListener(private val activity: DirectOrderDetailActivity) : View.OnClickListener{
    override fun onClick(view: View?) {
        if(activity.status == "3"){
            if(!activity.mDialog.isShowing) {
                activity.mDialog.show()
            }
            // The failure callbacks of this request and of the nested one both dismiss the dialog
            // shown above, so it closes on either failure.
            activity. mReturnPresenter.dsOrderDetaiReturnlList("http://api.shop.example/salesReturn/productDetails/","3",activity.orderId,1, Int.MAX_VALUE,false,{
                //根据拿到的订单列表去设置每个产品的总退货数量
                val list = arrayListOf<ProductBean>()
                it.forEach {
                    // The return quantity is set to the full ordered quantity, e.g. orderQty 4
                    // gives currentReturnSize 4.
                    it.currentReturnSize = it.orderQty
                    list.add(it)
                }

                activity.mReturnPresenter.orderReturnApply("http://api.shop.example/salesReturn/returnDetail/","3",activity.orderId,list,"",false,{
                    val bundle = Bundle()
                    bundle.putString("returnId", "")
                    bundle.putString("id", activity.orderId)
                    // The string delivered to orderReturnApply's success callback is forwarded as
                    // the selected-product payload.
                    bundle.putString("return_select_pro_list", it)
                    bundle.putString("returnType", "3")
                    bundle.putBoolean("isShadeEditButton", true)
                    jumpNewPage(activity, DirReturnInputReasonActivity::class.java, bundle)
                    activity.mDialog.dismiss()
                },{
                    activity.mDialog.dismiss()
                })
            },{
                activity.mDialog.dismiss()
            })
        }else if(activity.status == "5"){
            val bundle = Bundle()
            bundle.putString("id", activity.orderId)
            bundle.putString("return_select_pro_list", "")
            bundle.putString("returnType", "3")
            jumpNewPage(activity, DirReturnApplyProListActivity::class.java, bundle)
        }else if(activity.status == "20" || activity.status == "22" || activity.status == "24" || activity.status == "1"){
            // A compensate deadline still in the future takes precedence and opens the product
            // picker with returnType "1"; a past or missing deadline falls through to the
            // haveReturn check.
            if(!activity.enableCompensateTime.isNullOrEmpty()){
                val enableTime = parseDate(activity.enableCompensateTime, "yyyy-MM-dd HH:mm:ss")!!
                if(enableTime.after(Date())) {
                    val bundle = Bundle()
                    bundle.putString("id", activity.orderId)
                    bundle.putString("return_select_pro_list", "")
                    bundle.putString("returnType", "1")
                    jumpNewPage(activity, DirReturnApplyProListActivity::class.java, bundle)
                    return
                }
            }
            // Unless haveReturn equals "1", this branch does nothing.
            if(!activity.haveReturn.isNullOrEmpty() && activity.haveReturn == "1"){
                jumpNewPage(activity, ReturnSalsesListActivity::class.java, activity.intent!!.extras!!)
            }
        }else if(activity.status == "9" || activity.status == "13") {
            // The return history page opens only when the return time has passed and haveReturn is
            // "1"; an exception while parsing is swallowed, and every other case here ends at
            // ReturnTypeActivity.
            try {
                if (!activity.enableReturnTime.isNullOrEmpty()) {
                    val enableTime = parseDate(activity.enableReturnTime, "yyyy-MM-dd HH:mm:ss")!!
                    //当前时间在可退货时间之后
                    if (enableTime.before(Date())) {
                        if (!activity.haveReturn.isNullOrEmpty() && activity.haveReturn == "1") {
                            jumpNewPage(activity, ReturnSalsesListActivity::class.java, activity.intent!!.extras!!)
                            return
                        }
                    }
                }
            }catch (exception:Exception){}

            // Writes id and isDirectOrder into the activity's own intent so the extras bundle
            // handed over carries them; they remain on that intent afterwards.
            activity.intent!!.putExtra("id", activity.orderId)
            activity.intent!!.putExtra("isDirectOrder", true)
            jumpNewPage(activity, ReturnTypeActivity::class.java, activity.intent!!.extras!!)
        }else{
            activity.intent!!.putExtra("id", activity.orderId)
            activity.intent!!.putExtra("isDirectOrder", true)
            jumpNewPage(activity, ReturnTypeActivity::class.java, activity.intent!!.extras!!)
        }
    }
}
