package com.erp.ccb.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.erp.ccb.PreOrdActivityBean
import com.belteno.ccb.R
import kotlin.jvm.internal.Ref

//0表示默认: 高度包裹内容, 宽度铺满
private fun popupHeight(height: Int) = if (height == 0) ViewGroup.LayoutParams.WRAP_CONTENT else height

private fun popupWidth(width: Int) = if (width == 0) ViewGroup.LayoutParams.MATCH_PARENT else width

/**
 * The sort popup of a product list: the options of Sort(type), the row sortType in red unless
 * isSelected is false. A fragment's activity may be passed as it is (it must be there). Height and width 0 mean wrap content and full width.
 */
fun initSortPopupWindow(activity: Activity?, @LayoutRes layoutRes: Int, type: Int, click: PopupWindowClick,
                        onDismissListener: PopupWindow.OnDismissListener, height: Int = 0, width: Int = 0,
                        isSelected: Boolean = true, sortType: Int = 0): VelveVoPopupWindow =
    SortPopupWindow(type, isSelected, click, activity!!, sortType, layoutRes, popupHeight(height), popupWidth(width), onDismissListener)

/**
 * The grid popup of titles, three a row, with the cell currentPosition marked.
 */
fun initGridPopupWindow(activity: Activity, @LayoutRes layoutRes: Int, titleList: ArrayList<String>, click: PopupWindowGridClick,
                        onDismissListener: PopupWindow.OnDismissListener, currentPosition: Int = 0): VelveVoPopupWindow =
    GridPopupWindow(true, click, activity, titleList, currentPosition, layoutRes,
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, onDismissListener)

/**
 * The sort popup of the pre-order lists over the given options, the row selectedPosition marked.
 */
fun initPreSortPopupWindow(activity: Activity?, @LayoutRes layoutRes: Int, list: List<Pair<String, String>>, selectedPosition: Int,
                           click: PopupWindowClick, onDismissListener: PopupWindow.OnDismissListener): VelveVoPopupWindow =
    PreSortPopupWindow(true, Ref.IntRef().apply { element = selectedPosition }, click, list, activity!!, layoutRes,
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, onDismissListener)

/**
 * The popup listing the pre-order activities to choose from.
 */
fun initReservePopupWindow(activity: Activity, click: PopupWindowClick, onDismissListener: PopupWindow.OnDismissListener,
                           list: List<PreOrdActivityBean>): VelveVoPopupWindow =
    ReservePopupWindow(list, click, activity, R.layout.popup_window_recyclerview,
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, onDismissListener)

/**
 * The menu popup of a product page: handler gets the popup's view once, when it is built, and sets up its items
 * (by default nothing happens on them).
 */
fun initMenuPopupWindow(activity: Activity, @LayoutRes layoutRes: Int, handler: (View) -> Unit = MenuPopupClick): VelveVoPopupWindow =
    object : VelveVoPopupWindow(activity, layoutRes, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        override fun initView(view: View) = handler(view)
    }
