/*
 * Shows the coupon screen: onCreate sets the layout and a titled toolbar, and doTimeTask is empty,
 * so this class loads no data.
 */
package com.erp.ccb.activity.mine

import android.os.Bundle
import com.erp.ccb.R
import com.erp.ccb.base.BaseActivity

/**优惠券*/
class CouponListActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_list)
        toolbarStyle(0, "优惠券")
    }

    override fun doTimeTask() {

    }
}
