/*
 * Shows the entries of a Sort built from type as a list in a popup, drawing the selected row's
 * text in red. Each entry is a key/label pair taken in the map's iteration order, and rows display
 * the label. Tapping a different row records the index and redraws. It then splits the key on
 * commas into a pair, dismisses the popup and passes that pair with the label to click.
 */
package com.erp.ccb.util

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.erp.ccb.business.Sort
import com.belteno.ccb.R

class SortPopupWindow(private val type: Int, private val isSelected: Boolean, private val click: PopupWindowClick,
                      private val context: Context, var selectedPosition: Int,
                      layoutRes: Int, height: Int, width: Int, dismissListener: PopupWindow.OnDismissListener)
    :VelveVoPopupWindow(context, layoutRes, height, width, dismissListener)  {
    
    override fun initView(view: View) {
        // The list is rebuilt from Sort(type) on each initView call, so positions follow the map's
        // order at that moment.
        val list = Sort(type).linkedHashMap.toList()
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)

        // -1 matches no row, so nothing starts red when isSelected is false.
        if (!isSelected) selectedPosition = -1

        val adapter = object : CommonAdapter<Pair<String, String>>(context, R.layout.popup_window_recycler_item_text_image, list = list) {
            override fun convert(holder: ViewHolder?, t: Pair<String, String>?, position: Int) {
                holder!!.setText(R.id.item_name, t?.second)
                if (selectedPosition == position) {
                    holder.setTextColorRes(R.id.item_name, R.color.colorRed)
                } else {
                    holder.setTextColorRes(R.id.item_name, R.color.label_category_text9)
                }
                holder.setItemOnClickListener(View.OnClickListener {
                    if (selectedPosition!= position) {
                        selectedPosition = position
                        notifyDataSetChanged()
                        // Keys must hold at least one comma: "a,b" yields Pair("a", "b"), "a,b,c"
                        // drops "c", and a key without a comma makes item[1] throw
                        // IndexOutOfBoundsException.
                        val item = list[position].first.split(",")
                        val result = Pair(item[0], item[1])
                        popupWindow.dismiss()
                        click.click(result, list[position].second)
                    }
                })
            }
        }
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.addItemDecoration(LineLinearLayoutDecoration(
            color = R.color.divider))
        recycler.adapter = adapter
    }
}
