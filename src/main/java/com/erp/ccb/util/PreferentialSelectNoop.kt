package com.erp.ccb.util

import com.velvevo.erp.ccb.PromotionBean

/**
 * Stateless singleton, so one shared instance serves every dialog.
 */
internal object PreferentialSelectNoop: (PromotionBean) -> Unit {
    // Default callback: selecting a promotion does nothing
    override fun invoke(promotion: PromotionBean) {
    }

}
