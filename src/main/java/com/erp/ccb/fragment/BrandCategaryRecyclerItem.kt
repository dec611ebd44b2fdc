/*
 * Binds category entries of type 2, whose payload is a BrandBean, into
 * section_item_categary_brand. It sizes the brand image to a fifth of the screen width, sets the
 * name and the image URL, and makes the whole item open TypeProListActivity with a brand flag and
 * the brand id.
 */
package com.erp.ccb.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.BrandBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.retScreenWidthPx
import com.erp.ccb.R
import com.erp.ccb.activity.home.TypeProListActivity

class BrandCategaryRecyclerItem(val imageLoader: ImageLoader, val activity: VelveVoActivity) : ItemViewDelegate<CategaryRecyclerItemEntity> {

    /**
     * Only type 2 entries match, and a null item returns false.
     */
    override fun isForViewType(item: CategaryRecyclerItemEntity?, position: Int): Boolean {
        if (item != null)
            return item.type == 2
        else
            return false
    }

    override fun convert(holder: ViewHolder?, t: CategaryRecyclerItemEntity?, position: Int) {
        // The entry's any field must hold a BrandBean, or the cast throws a ClassCastException.
        val brandBean = t!!.any as BrandBean

        val imageView = holder?.getView<ImageView>(R.id.brand_img)
        initView(imageView)
        holder!!.setText(R.id.brand_name, brandBean.name)

        holder.initImageData(R.id.brand_img, brandBean.imgUrl)

        holder.setItemOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val bundle = Bundle()
                // The extras carry a true brand flag together with the brand's id.
                bundle.putBoolean("BUNDLE_PRO_IS_BRAND",true)
                bundle.putString("BUNDLE_PRO_IS_ID",brandBean.brandId)
                jumpNewPage(activity, TypeProListActivity::class.java, bundle)
            }
        })

    }

    private fun initView(view: View?) {
        // Integer math multiplies before dividing, so a 1080 px screen gives 216 px.
        val width = retScreenWidthPx() * 20 / 100//屏幕宽度的20%
        // Changing the width and assigning the params back applies the new size to the view. The
        // image view must already have layout params, or this throws.
        val viewParams = view!!.layoutParams
        viewParams.width = width
        view.layoutParams = viewParams
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_categary_brand
    }
}
