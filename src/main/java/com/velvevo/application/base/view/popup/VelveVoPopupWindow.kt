/*
 * Wraps a PopupWindow around a view inflated from a layout resource and holds back the subclass's
 * initView until just before the popup first shows. The wrapped window's four-argument
 * showAsDropDown and its showAtLocation both call ensureInitView first, so a subclass can rely on
 * fields its own constructor sets, which are not yet assigned while this base init block runs. The
 * popup is focusable, dismisses on outside touch and passes dismissal to the optional listener.
 */
package com.velvevo.application.base.view.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

/**
 * description: 封装的PopupWindow：加载layoutRes作为内容，子类在initView中初始化内容（第一次显示前调用一次），
 * 点击外部消失。
 */
abstract class VelveVoPopupWindow @JvmOverloads constructor(
        context: Context,
        @LayoutRes layoutRes: Int,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        dismissListener: PopupWindow.OnDismissListener? = null
) {

    @JvmField
    val popupWindow: PopupWindow

    private val contentView: View = LayoutInflater.from(context).inflate(layoutRes, null)

    /**
     * Becomes true on the first show; later shows reuse the views initView already bound.
     */
    private var isInitView = false

    init {
        // initView runs at the first show rather than here, once the subclass's own fields are set.
        popupWindow = object : PopupWindow(contentView, width, height, true) {
            override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
                ensureInitView()
                super.showAsDropDown(anchor, xoff, yoff, gravity)
            }

            override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
                ensureInitView()
                super.showAtLocation(parent, gravity, x, y)
            }
        }
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.setOnDismissListener(dismissListener)
    }

    /**
     * 初始化内容
     */
    abstract fun initView(view: View)

    fun getPopupWindow(): PopupWindow = popupWindow

    fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        popupWindow.showAsDropDown(anchor, xoff, yoff)
    }

    fun showAtLocation(parent: View, gravity: Int) {
        popupWindow.showAtLocation(parent, gravity, 0, 0)
    }

    /**
     * The flag is set before initView runs, so a show started from inside initView does not run it
     * a second time.
     */
    private fun ensureInitView() {
        if (!isInitView) {
            isInitView = true
            initView(contentView)
        }
    }
}
