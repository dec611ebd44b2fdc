/*
 * Shows a confirmation dialog for a brand-restricted product. Its confirm action is a
 * BrandApplyClickListener built on this object, which reads activity and productBean back from it.
 */
package com.erp.ccb.activity

import android.view.View
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.util.createMsgDialog

internal class BrandRestrictionClickListener(
        val activity: Product2Activity,
        val productBean: ProductBean
) : View.OnClickListener {

    override fun onClick(view: View) {
        createMsgDialog(
                activity,
                "温馨提示",
                "控区控价的品牌只有在申请加盟通过后，才可以订货，您确认要申请加盟吗?",
                listener = BrandApplyClickListener(this)
        )
    }
}
