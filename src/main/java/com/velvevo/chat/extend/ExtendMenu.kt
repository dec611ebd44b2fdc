/*
 * A grid of extension buttons whose adapter is built on itemModels itself. Each cell shows the
 * item's name and its icon above it. A tap passes the item's itemId and view to that item's own
 * listener.
 */
package com.velvevo.chat.extend

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.TextView

/**
 * 扩展菜单：拍照、图片、视频、文件等按钮的网格，列数由 setNumColumns 设置
 */
class ExtendMenu : GridView {

    /**
     * 已注册的菜单项，也是 adapter 的数据；清空后重新注册再 notifyDataSetChanged
     */
    val itemModels = ArrayList<ItemModel>()

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // The ArrayAdapter works on the itemModels list itself, so registered items appear once
        // the adapter is notified.
        adapter = object : ArrayAdapter<ItemModel>(getContext(), 0, itemModels) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = itemModels[position]
                val view = convertView as? TextView ?: TextView(context)
                view.gravity = Gravity.CENTER
                // nameRes and drawableRes are resource IDs. A drawable ID of 0 shows no icon.
                view.setText(item.nameRes)
                view.setCompoundDrawablesWithIntrinsicBounds(0, item.drawableRes, 0, 0)
                return view
            }
        }
        setOnItemClickListener { _, view, position, _ ->
            val item = itemModels[position]
            // Each item has its own listener, so different items may report to different
            // receivers.
            item.listener.onExtendMenuItemClick(item.itemId, view)
        }
    }

    /**
     * 注册一个菜单项：名称、图标，点击时以 itemId 回调 listener
     */
    fun registerMenuItem(nameRes: Int, drawableRes: Int, itemId: Int, listener: ExtendMenuItemClickListener) {
        itemModels.add(ItemModel(nameRes, drawableRes, itemId, listener))
    }

    class ItemModel(val nameRes: Int, val drawableRes: Int, val itemId: Int, val listener: ExtendMenuItemClickListener)

    interface ExtendMenuItemClickListener {
        fun onExtendMenuItemClick(itemId: Int, view: View?)
    }
}
