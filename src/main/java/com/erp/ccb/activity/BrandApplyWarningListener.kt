/*
 * Asks the user to confirm in a message dialog before applying to join a brand whose area and
 * price are controlled. Only a confirmed dialog sends the application, through the activity's
 * ControlApPresenter, with the product's brandId and a code taken from the activity's mService.
 */
package com.erp.ccb.activity

import android.view.View
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.util.createMsgDialog

/**
 * 控区控价品牌申请加盟
 * @param activity DirectProDetail2Activity
 * @param productBean ProductBean
 * @see com.velvevo.pub.util.createMsgDialog
 * @see com.velvevo.erp.ccb.ProductBean
 * @see com.velvevo.erp.ccb.ProductBean.brandId
 * @see DirectProDetail2Activity
 */
class BrandApplyWarningListener(private val activity: DirectProDetail2Activity, private val productBean: ProductBean) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // 控区控价品牌申请加盟
        createMsgDialog(activity, "温馨提示", "控区控价的品牌只有在申请加盟通过后，才可以订货，您确认要申请加盟吗?", listener = View.OnClickListener {
            // The third argument depends only on mService: exactly "service" sends "2", and an
            // empty string or any other value sends "3". For example, "" gives "3" and "abc" gives
            // "3".
            activity.mControlApPresenter.brandApply(
                    "http://api.store.example/brandRestriction/apply/",
                    productBean.brandId,
                    if (activity.mService.isEmpty()) {
                        "3"
                    } else if ("service" == activity.mService) {
                        "2"
                    }else {
                        "3"
                    }
            )
        })
    }
}
