/*
 * Binds poster entries by setting the title and calling handleText. If the bean has images, it
 * shows the first at three-column width and opens the whole list from index 0 on tap; otherwise
 * the image and share views are hidden. Every entry's product view goes to clickMaterialProduct.
 */
package com.erp.ccb.activity.material

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.util.PUBLIC_IMAGE_ERROR
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.retScreenWidthPx
import com.belteno.ccb.R

class PosterMaterialRecyclerItem: ItemViewDelegate<MaterialRecyclerItemEntity> {

    // Screen width minus paddings and gaps, split into three columns
    private val imageWidth =
        (retScreenWidthPx() - dip2px(16F) - dip2px(16F) - dip2px(8F) - dip2px(8F)) / 3

    override fun convert(holder: ViewHolder?, item: MaterialRecyclerItemEntity?, position: Int) {
        // These bare non-null assertions throw on null and let the compiler treat holder and item
        // as non-null below.
        holder!!
        item!!
        holder.setText(R.id.material_title, item.data.sellmaterialTitle)
        handleText(holder, item)
        val img = holder.getView<ImageView>(R.id.material_img)
        val share = holder.getView<TextView>(R.id.material_share_poster)
        if (item.data.sellmaterialImgs.isNotEmpty()) {
            img.visibility = View.VISIBLE
            img.layoutParams.let {
                it.width = imageWidth
                // Height is 1.4 times the width, truncated; a 300 px width gives 420 px.
                it.height = (imageWidth * 1.4F).toInt()
                img.layoutParams = it
            }
            PUBLIC_IMAGE_LOADER.showImage(holder.context, img, item.data.sellmaterialImgs[0], -1, PUBLIC_IMAGE_ERROR)
            img.setOnClickListener {
                gotoImageActivity(holder.context, item.data.sellmaterialImgs , 0)
            }
            share.visibility = View.VISIBLE
            clickMaterialPoster(share, item.data)
        } else {
            img.visibility = View.GONE
            share.visibility = View.GONE
        }
        val product = holder.getView<View>(R.id.material_product)
        // The cast throws if material_product in the layout is not a TextView.
        clickMaterialProduct(product as TextView, item.data)
    }

    override fun isForViewType(item: MaterialRecyclerItemEntity?, position: Int): Boolean {
        return item != null && item.type == MATERIAL_POSTER
    }

    override fun getItemViewLayoutId(): Int = R.layout.recycler_item_material_poster

    override fun getItemViewType(): Int = MATERIAL_POSTER
}
