/*
 * Feeds the generic CommonAdapter one row per string in datas, loading each string into the row's
 * image view through the ViewHolder's initImageData; a null holder skips binding.
 */
package com.erp.ccb.activity.mine.direct

import android.content.Context
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.DirectOrderDetailBean
import com.velvevo.oss.R
import com.velvevo.pub.ImageLoader

/**
 * 附件适配器
 */
class OrderImageAdapter(private val activity: DirectOrderDetailActivity,  private val orderDetailBean: DirectOrderDetailBean, context: Context?, layoutId: Int, imageLoader: ImageLoader?, datas: List<String>) : CommonAdapter<String>(context, layoutId, imageLoader, datas){
    override fun convert(holder: ViewHolder?, t: String?, position: Int) {
        holder?.initImageData(R.id.image, t)
    }
}
