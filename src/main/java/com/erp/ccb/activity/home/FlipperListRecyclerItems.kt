/*
 * Draws one news row from an entity carrying a FlipperBean: a title, up to two tags, an image, and
 * a click that opens the bean's content in the web page.
 */
package com.erp.ccb.activity.home

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.FlipperBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.jumpNewPageForResult
import com.belteno.ccb.R

/**
 * 资讯列表item
 *
 */
class FlipperListRecyclerItems(val activity: VelveVoActivity, val imageLoader: ImageLoader) :
        ItemViewDelegate<FlipperRecyclerItemEntity> {

    override fun isForViewType(item: FlipperRecyclerItemEntity?, position: Int): Boolean {
        return item != null && item.type == FLIPPER_VIEW_TYPE_LIST
    }

    override fun convert(holder: ViewHolder?, t: FlipperRecyclerItemEntity?, position: Int) {

        // Any failure here, such as a null or non-bean entity, is caught and the row is left
        // unbound.
        try {
            val product = t!!.any as FlipperBean
            holder!!.setText(R.id.txt_product_name, product.title)
            // Tags are space separated: "new hot" gives tag1 "new" and tag2 "hot", while "new"
            // gives tag1 "new" and an empty tag2.
            holder.setText(R.id.tag1, if (product.tags.length > 0) product.tags.split(" ")[0] else "")
            holder.setText(R.id.tag2, if (product.tags.length > 0 && product.tags.contains(" ")) product.tags.split(" ")[1] else "")
            holder.loadImageAnytime(R.id.image_product, product.imageUrl, true)


            holder.setItemOnClickListener(View.OnClickListener {

                // This is set on every click, even when the content is empty, so the list activity
                // returns OK when it later finishes.
                activity.setResult(Activity.RESULT_OK)

                if (product.content.length > 0) {
                    val bundle = Bundle()
                    bundle.putString("BUNDLE_EVENT_WEB_VIEW_URL", product.content)
                    // Type "2" makes the web page render the content as HTML instead of loading it
                    // as a URL.
                    bundle.putString(BUNDLE_EVENT_WEBVIEW_TYPE, "2")
                    jumpNewPageForResult(activity, FlipperWebActivity::class.java, bundle, 1)
                }

            })
        } catch (e: Exception) {
        }
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_flipper_list
    }

    override fun getItemViewType(): Int {
        return FLIPPER_VIEW_TYPE_LIST
    }

}
