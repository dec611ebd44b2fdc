package com.velvevo.application.base.view.recycler.adapter

import android.content.Context
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.ImageLoader

/**
 * description: 单一布局列表的adapter，子类在convert中绑定每一项
 */
abstract class CommonAdapter<T>(context: Context?, protected val layoutId: Int, loader: ImageLoader? = null, list: List<T>) :
        MultiItemTypeAdapter<T>(context, list, loader) {

    init {
        // The one row layout takes every item. Binding goes straight to the subclass's convert,
        // which overrides MultiItemTypeAdapter.convert, so this delegate binds nothing itself.
        addItemViewDelegate(object : ItemViewDelegate<T> {
            override fun getItemViewLayoutId(): Int = layoutId

            override fun isForViewType(item: T, position: Int): Boolean = true

            override fun convert(holder: ViewHolder, t: T, position: Int) {}
        })
    }
}
