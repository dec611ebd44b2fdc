/*
 * Handles a cart item's checkbox in edit mode. A series item passes the state to all of its views
 * through proEditViewCheck and refreshes the list. A standalone item is tracked by productId in
 * editProIdList. Either way, the fragment re-evaluates the select-all state afterwards.
 */
package com.erp.ccb.fragment.cart

import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.erp.ccb.ProductBean
import com.belteno.ccb.R

class EditModeCheckListener(
    private val fragment: DeliveryCartFragment,
    private val product: ProductBean
) : VelveVoImageState.OnCheckedChangeListener {

    override fun onCheckedChanged(checked: Boolean) {
        product.isSelected = checked
        if (product.productSetId != "0") {
            val proSeriseViewMap = fragment.seriseMap[product.productSetId]
            proSeriseViewMap!!.values.toList().forEach { view ->
                fragment.proEditViewCheck(view, checked)
            }
            fragment.requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).updateData()
        } else {
            if (checked) {
                // Only standalone products enter editProIdList; series members are tracked through
                // their views instead.
                fragment.editProIdList.add(product.productId)
            } else {
                fragment.editProIdList.remove(product.productId)
            }
        }
        fragment.checkAll()
    }

}
