/*
 * Binds a list of image strings into a recycler adapter and loads each one into the item layout's
 * image view through CommonAdapter and its ImageLoader.
 */
package com.erp.ccb.activity.mine.delivery

import android.content.Context
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.OrderDetailBean
import com.velvevo.oss.R
import com.velvevo.pub.ImageLoader

class OrderImageAdapter(
        private val activity: DeliveryOrderDetailActivity, private val orderDetailBean: OrderDetailBean,
        context: Context, layoutId: Int,
        mLoader: ImageLoader, list: List<String>
) : CommonAdapter<String>(context, layoutId, mLoader, list) {
    override fun convert(holder: ViewHolder?, t: String, position: Int) {
        // A null holder is skipped, and each string is passed as it stands as the image source.
        holder?.initImageData(R.id.image, t)
    }
}
