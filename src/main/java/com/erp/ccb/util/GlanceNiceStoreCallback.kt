/*
 * Receives a supplier list and shows it in the glance_nice_store_rv RecyclerView inside container,
 * after hiding the placeholder image.
 */
package com.erp.ccb.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.belteno.ccb.R

class GlanceNiceStoreCallback(private val placeholder: ImageView, val context: Context, val container: View) : (ArrayList<SupplierListBean>) -> Unit {
    override fun invoke(list: ArrayList<SupplierListBean>) {
        // The placeholder is hidden whatever the list size, including for an empty list.
        placeholder.visibility = View.GONE
        // The same list is passed to GlanceStoreAdapter twice, together with this callback itself.
        val adapter = GlanceStoreAdapter(this, list, context, R.layout.section_item_ad_detail_glance_store_top_item, PUBLIC_IMAGE_LOADER, list)
        val recyclerView = container.findViewById<RecyclerView>(R.id.glance_nice_store_rv)
        // A one-column grid, so suppliers stack vertically.
        recyclerView.layoutManager = GridLayoutManager(context, 1)
        val decoration = SpaceGridLayoutDecoration()
        recyclerView.addItemDecoration(decoration)
        recyclerView.adapter = adapter
    }
}
