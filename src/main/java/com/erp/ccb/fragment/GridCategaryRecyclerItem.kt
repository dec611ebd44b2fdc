/*
 * Renders category cells of type 1 in a grid. Each cell's image is narrowed to a seventh of the
 * screen width, then shows the category name and icon. A click opens TypeProListActivity with the
 * category code and the brand flag set to false.
 */
package com.erp.ccb.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.CategoryBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.retScreenWidthPx
import com.erp.ccb.R
import com.erp.ccb.activity.home.TypeProListActivity

class GridCategaryRecyclerItem(val imageLoader:ImageLoader,
                               val activity: VelveVoActivity)
    : ItemViewDelegate<CategaryRecyclerItemEntity> {


    override fun getItemViewLayoutId() = R.layout.section_item_categary_grid

    override fun isForViewType(item: CategaryRecyclerItemEntity?, position: Int): Boolean {
        // Null items never match, so such rows are left for other delegates.
        return item!=null&&item.type == 1
    }

    override fun convert(holder: ViewHolder?, t: CategaryRecyclerItemEntity?, position: Int) {


        // Throws if the row is null or its payload is not a CategoryBean.
        val bean = t!!.any as CategoryBean

        val areaName = holder!!.getView<ImageView>(R.id.categary_img)
        initView(areaName)

        holder.setText(R.id.categary_name, bean.name)
        holder.initImageData(R.id.categary_img, bean.icon)

        holder.setItemOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("BUNDLE_PRO_IS_BRAND", false)
            // The category code travels under the id key.
            bundle.putString("BUNDLE_PRO_IS_ID",bean.code)
            jumpNewPage(activity,TypeProListActivity::class.java,bundle)
        }
    }

    private fun initView(view: View?){
        // The width is in whole pixels, e.g. a 1080 px screen gives 1080/7 = 154 after integer
        // truncation.
        val width= retScreenWidthPx()*1/7
        view!!.layoutParams.apply {
            this.width = width
            // Reassigning layoutParams makes the view lay out again at the new width.
            view.layoutParams =this
        }
    }

}
