/*
 * Shows the result of a unique-code query opened from OCScanActivity. It always shows the queried
 * value, then reveals either the empty-state group or the result group filled from the OCBean.
 */
package com.erp.ccb.activity.mine.onlycode

import android.os.Bundle
import android.view.View
import com.velvevo.erp.ccb.OCBean
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_oc_result.*

class OCResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oc_result)

        toolbarStyle(0, title = "查询结果", isShowBack = true)

        val value = intent.getStringExtra(BUNDLE_OC_VALUE)
        oc_value.text = value

        // A null bean selects the empty-state group, whether the extra is missing or was stored as
        // null.
        val bean: OCBean? = intent.getParcelableExtra(BUNDLE_OC_BEAN)
        if (bean == null) {
            group_null.visibility = View.VISIBLE
        } else {
            group_result.visibility = View.VISIBLE

            pro_code.text = bean.productCode
            pro_name.text = bean.productName
            pro_dc.text = bean.dcName
            pro_buyer.text = bean.fsoName
            pro_time.text = bean.createTime
            pro_send_code.text = bean.orderCode
        }
    }
}
