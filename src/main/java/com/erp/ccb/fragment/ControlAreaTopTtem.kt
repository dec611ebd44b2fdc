/*
 * Binds the control-area header row, which is claimed for entities of type 0. It only wires two
 * image taps: the left one opens the control-area screen, and the right one opens the
 * hot-promotion list with its endpoint passed in the bundle. No field of the entity is read, so
 * every header binds the same way.
 */
package com.erp.ccb.fragment

import android.os.Bundle
import android.view.View

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.home.ControlAreaActivity
import com.erp.ccb.activity.home.HotPromoteListActivity
import com.belteno.ccb.R

class ControlAreaTopTtem(
        val activity: VelveVoActivity,
        val imageLoader: ImageLoader
) : ItemViewDelegate<ControlAreaRecyclerItemEntity> {

    override fun isForViewType(item: ControlAreaRecyclerItemEntity?, position: Int) =
            item != null && item.type == getItemViewType()

    override fun convert(
        holder: ViewHolder?,
        t: ControlAreaRecyclerItemEntity?,
        position: Int
    ) {
        holder!!.setOnClickListener(R.id.control_img_left, View.OnClickListener {
            jumpNewPage(activity, ControlAreaActivity::class.java)
        })

        holder.setOnClickListener(R.id.control_img_right, View.OnClickListener {
            val bundle = Bundle()
            // The list screen receives its endpoint under the httpUrl key rather than choosing one
            // itself.
            bundle.putString("httpUrl", "http://appapi.example/brandRestriction/specialProduct/")
            jumpNewPage(activity, HotPromoteListActivity::class.java, bundle)
        })
    }

    override fun getItemViewLayoutId() = R.layout.section_item_control_area_ad

    override fun getItemViewType() = 0
}
