package com.erp.ccb.business

import android.app.Activity
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.ProductBean

/**
 * initDeliveryCartButton called from inside an activity, for that activity.
 */
fun Activity.initDeliveryCartButton(holder: ViewHolder?, cartPresenter: CartPresenter, orderQty: String, productId: String?,
                                    distDcId: String?, product: ProductBean, isChecked: Boolean = false, isCheckSeriesed: Boolean = true) =
    initDeliveryCartButton(this, holder, cartPresenter, orderQty, productId, distDcId, product, isChecked, isCheckSeriesed)
