/*
 * Holds one list row's root view and caches its child views by id, so repeated binds skip
 * findViewById. The setters look a child up through getView, change it and return the holder so
 * calls can be chained. Image calls go through the adapter's ImageLoader when one was given, else
 * through the shared PUBLIC_IMAGE_LOADER. The companion builds holders either by inflating a row
 * layout against a parent or by wrapping a view that already exists.
 */
package com.velvevo.application.base.view.recycler.base

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER

/**
 * description: 列表项的ViewHolder，按id缓存子控件，图片通过列表的图片加载器加载（没有时用PUBLIC_IMAGE_LOADER）
 */
class ViewHolder(val context: Context, itemView: View, private val imageLoader: ImageLoader? = null) :
        RecyclerView.ViewHolder(itemView) {

    /**
     * The item's root view. Kotlin callers read it as convertView or call getConvertView().
     */
    @JvmField
    val convertView: View = itemView

    /**
     * Keyed by view id and filled lazily; it lives as long as the holder, which RecyclerView
     * reuses across items.
     */
    private val views = SparseArray<View>()

    fun getConvertView(): View = convertView

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> getView(@IdRes viewId: Int): T {
        // A missing id is stored as null, which reads as absent, so it is searched again on the
        // next call.
        var view = views.get(viewId)
        if (view == null) {
            view = convertView.findViewById(viewId)
            views.put(viewId, view)
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the caller uses the result, not here.
        return view as T
    }

    fun setText(@IdRes viewId: Int, text: CharSequence?): ViewHolder {
        getView<TextView>(viewId).text = text
        return this
    }

    fun setTextColor(@IdRes viewId: Int, @ColorInt color: Int): ViewHolder {
        getView<TextView>(viewId).setTextColor(color)
        return this
    }

    fun setTextColorRes(@IdRes viewId: Int, @ColorRes colorRes: Int): ViewHolder {
        // Resolves the colour resource with the holder's context, so it follows that context's
        // theme.
        getView<TextView>(viewId).setTextColor(ContextCompat.getColor(context, colorRes))
        return this
    }

    fun setImageResource(@IdRes viewId: Int, @DrawableRes resId: Int): ViewHolder {
        getView<ImageView>(viewId).setImageResource(resId)
        return this
    }

    fun setBackgroundRes(@IdRes viewId: Int, @DrawableRes backgroundRes: Int): ViewHolder {
        getView<View>(viewId).setBackgroundResource(backgroundRes)
        return this
    }

    /**
     * true shows the view, false removes it from the layout (GONE).
     */
    fun setVisible(@IdRes viewId: Int, visible: Boolean): ViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * true hides the view but keeps its space (INVISIBLE), false shows it.
     */
    fun setInvisible(@IdRes viewId: Int, invisible: Boolean): ViewHolder {
        getView<View>(viewId).visibility = if (invisible) View.INVISIBLE else View.VISIBLE
        return this
    }

    fun setOnClickListener(@IdRes viewId: Int, listener: View.OnClickListener?): ViewHolder {
        getView<View>(viewId).setOnClickListener(listener)
        return this
    }

    fun setItemOnClickListener(listener: View.OnClickListener?) {
        convertView.setOnClickListener(listener)
    }

    fun setItemOnLongClickListener(listener: View.OnLongClickListener?) {
        convertView.setOnLongClickListener(listener)
    }

    /**
     * 加载图片，使用图片加载器默认的占位图和错误图
     */
    fun initImageData(@IdRes viewId: Int, url: String?): ViewHolder {
        // A null url reaches the loader as an empty string, the same as in loadImageAnytime.
        loader().showImage(context, getView(viewId), url ?: "")
        return this
    }

    /**
     * 每次绑定都重新加载图片。showPlaceholder为true时，加载中和失败都显示placeholder（-1时用加载器默认图）；
     * 为false时不显示占位图。
     */
    fun loadImageAnytime(@IdRes viewId: Int, url: String?, showPlaceholder: Boolean, @DrawableRes placeholder: Int = -1) {
        val imageView = getView<ImageView>(viewId)
        when {
            // With a placeholder given, one resource serves as both loading and error image; with
            // -1 the short form keeps the loader's own defaults.
            !showPlaceholder -> loader().showImage(context, imageView, url ?: "", -1, -1)
            placeholder != -1 -> loader().showImage(context, imageView, url ?: "", placeholder, placeholder)
            else -> loader().showImage(context, imageView, url ?: "")
        }
    }

    private fun loader(): ImageLoader = imageLoader ?: PUBLIC_IMAGE_LOADER

    companion object {

        /**
         * Wraps a view that is already inflated (for example a floor cell outside a list).
         */
        @JvmStatic
        fun createViewHolder(itemView: View): ViewHolder = ViewHolder(itemView.context, itemView)

        @JvmStatic
        fun createViewHolder(context: Context, parent: ViewGroup, layoutId: Int, imageLoader: ImageLoader?): ViewHolder {
            // attachToRoot false: the parent supplies layout params for the row's root, while
            // RecyclerView adds the view itself.
            val itemView = LayoutInflater.from(context).inflate(layoutId, parent, false)
            return ViewHolder(context, itemView, imageLoader)
        }
    }
}
