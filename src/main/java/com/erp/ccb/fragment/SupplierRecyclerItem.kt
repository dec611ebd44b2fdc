/*
 * Binds the home-screen supplier item. It takes entities of type HOME_VIEW_TYPE_SUPPLIER and fills
 * the supplier name from shared preferences. A tap on the whole supplier block opens the supplier
 * product list page.
 */
package com.erp.ccb.fragment

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.getSharedPreString
import com.erp.ccb.R
import com.erp.ccb.activity.home.SupplierProListActivity

class SupplierRecyclerItem(val activity: VelveVoActivity) : ItemViewDelegate<HomeRecyclerItemEntity> {
    override fun isForViewType(item: HomeRecyclerItemEntity?, position: Int): Boolean {
        return item?.type == HOME_VIEW_TYPE_SUPPLIER
    }

    override fun convert(holder: ViewHolder?, t: HomeRecyclerItemEntity?, position: Int) {
        // Both lookups are nullable, and the !! below throws if the holder is null or either view
        // is missing from section_item_supplier.
        val name = holder?.getView<TextView>(R.id.supplier_name)
        val supplier = holder?.getView<ConstraintLayout>(R.id.supplier_cl)
        // The name comes from preferences on every bind, not from the entity, so every supplier
        // item shows the same stored name.
        name!!.text = getSharedPreString("SP_SUPPLIER_NAME", "")
        supplier!!.setOnClickListener {
            activity.jumpNewPage(SupplierProListActivity::class.java)
        }
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_supplier
    }

}
