package com.velvevo.application.base.view.recycler.adapter

import android.content.Context
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.ImageLoader

/**
 * description: 单一布局列表的adapter，子类在convert中绑定每一项。
 * autoViewType goes to MultiItemTypeAdapter; with the one row layout either value gives it view type 0.
 */
abstract class CommonAdapter<T>(autoViewType: Boolean, context: Context?, protected val layoutId: Int, loader: ImageLoader?, list: List<T>) :
        MultiItemTypeAdapter<T>(context, list, loader, autoViewType) {

    constructor(context: Context?, layoutId: Int, imageLoader: ImageLoader? = null, list: List<T>) :
            this(true, context, layoutId, imageLoader, list)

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
