/*
 * Shows label pairs as a single-column list in a popup and marks the chosen row with an image. The
 * selection lives in a Ref.IntRef supplied by the caller, so each write made by the click handler
 * is visible to the caller and survives after the popup is gone. Rows display the pair's second
 * value. Tapping a different row updates the index, redraws, dismisses the popup and passes the
 * pair plus its second value to click.
 */
package com.erp.ccb.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.belteno.ccb.R
import kotlin.jvm.internal.Ref

class PreSortPopupWindow(private val isSelected: Boolean, private val selectedPosition: Ref.IntRef, private val click: PopupWindowClick,
                         private val list: List<Pair<String, String>>, private val context: Context, layoutRes: Int, height: Int, width: Int,
                         dismissListener: PopupWindow.OnDismissListener)
    :VelveVoPopupWindow(context, layoutRes, height, width, dismissListener)  {

    override fun initView(view: View) {
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)

        // Writes -1 into the shared holder, so the caller's value is cleared too, not just this
        // popup's view of it.
        if (!isSelected) selectedPosition.element = -1

        val adapter = object : CommonAdapter<Pair<String, String>>(context, R.layout.popup_window_recycler_item_text_image, list = list) {
            override fun convert(holder: ViewHolder?, t: Pair<String, String>?, position: Int) {
                holder?.setText(R.id.item_name, t?.second)
                val image: ImageView? = holder?.getView(R.id.item_img)
                if (selectedPosition.element == position) {
                    image?.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the image's space, so row text stays
                    // aligned whether or not the row is marked.
                    image?.visibility = View.INVISIBLE
                }
                holder?.setItemOnClickListener(View.OnClickListener {
                    // A repeat tap on the marked row is ignored and the popup stays open.
                    if (selectedPosition.element != position) {
                        selectedPosition.element = position
                        notifyDataSetChanged()
                        popupWindow.dismiss()
                        click.click(t!!, list[position].second)
                    }
                })
            }
        }
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.addItemDecoration(LineLinearLayoutDecoration())
        recycler.adapter = adapter
    }
}
