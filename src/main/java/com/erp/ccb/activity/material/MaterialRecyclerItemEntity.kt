/*
 * Pairs a material bean with the type number that selects its delegate.
 */
package com.erp.ccb.activity.material

import com.velvevo.erp.ccb.SellmaterialBean

data class MaterialRecyclerItemEntity(val type: Int, val data: SellmaterialBean) {
}
