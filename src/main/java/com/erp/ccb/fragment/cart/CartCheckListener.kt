/*
 * Handles a cart item's checkbox outside edit mode. It records the selection on the product and
 * copies it onto every view of the product's series when it belongs to one. The fragment then
 * recomputes the amount.
 */
package com.erp.ccb.fragment.cart

import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.erp.ccb.ProductBean
import com.belteno.ccb.R

class CartCheckListener(
    private val fragment: DeliveryCartFragment,
    private val product: ProductBean
) : VelveVoImageState.OnCheckedChangeListener {

    override fun onCheckedChanged(checked: Boolean) {
        product.isSelected = checked
        // A productSetId of "0" marks a standalone product. Any other value requires an entry in
        // seriseMap, because the !! below throws when that entry is missing.
        if (product.productSetId != "0") {
            val proSeriseViewMap = fragment.seriseMap[product.productSetId]
            proSeriseViewMap!!.values.toList().forEach { view ->
                fragment.proSelectViewCheck(view, checked)
            }
            fragment.requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
        }
        fragment.changeAmount(checked, product)
    }

}
