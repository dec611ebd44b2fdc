/*
 * Sends the brand-join request through the owning activity's presenter, using the brand id of the
 * product held by the wrapped listener and the flag "1".
 */
package com.erp.ccb.activity

import android.view.View

internal class BrandApplyClickListener(
        private val listener: BrandRestrictionClickListener
) : View.OnClickListener {

    override fun onClick(view: View) {
        listener.activity.mControlApPresenter.brandApply(
                "http://api.store.example/brandRestriction/apply/",
                listener.productBean.brandId,
                "1"
        )
    }
}
