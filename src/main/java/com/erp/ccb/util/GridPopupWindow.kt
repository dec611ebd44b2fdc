/*
 * Shows a list of strings as a three-column grid inside a popup and reports the tapped cell.
 * initView wires a RecyclerView to an adapter that draws the cell at selectedPosition in red with
 * a red stroke and every other cell in gray. Tapping another cell moves the selection, redraws,
 * dismisses the popup and then calls click with the text and index. selectedPosition is a public
 * var, so the caller can read the last choice after dismissal.
 */
package com.erp.ccb.util

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.belteno.ccb.R

class GridPopupWindow(private val isSelected: Boolean,
                      private val click: PopupWindowGridClick, private val context: Context,
                      private val list: ArrayList<String>, var selectedPosition: Int, layoutRes: Int,
                      height: Int, width: Int, dismissListener: PopupWindow.OnDismissListener):
    VelveVoPopupWindow(context, layoutRes, height, width, dismissListener)  {

    override fun initView(view: View) {
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)

        // With isSelected false the index is forced to -1, which matches no position, so no cell
        // starts highlighted.
        if (!isSelected) selectedPosition = -1

        val adapter = object : CommonAdapter<String>(context, R.layout.popup_window_recycler_grid_item_text, list = list) {
            override fun convert(holder: ViewHolder?, t: String?, position: Int) {
                holder!!.setText(R.id.item_name, t)
                if (selectedPosition == position) {
                    holder.setTextColorRes(R.id.item_name, R.color.colorRed)
                    holder.setBackgroundRes(R.id.item_name, R.drawable.shape_corner15_stroke_red_solid_gray)
                } else {
                    holder.setTextColorRes(R.id.item_name, R.color.color_4a4a4a)
                    holder.setBackgroundRes(R.id.item_name, R.drawable.shape_corner15_solid_gray)
                }
                holder.setItemOnClickListener(View.OnClickListener {
                    // Tapping the cell that is already selected does nothing and leaves the popup
                    // open; e.g. with selectedPosition 2, tapping 2 is ignored, while tapping 4
                    // sets it to 4 and reports (text, 4).
                    if (selectedPosition!= position) {
                        selectedPosition = position
                        notifyDataSetChanged()
                        popupWindow.dismiss()
                        click.click(t!!, position)
                    }
                })
            }
        }
        // Three spans per row, so seven strings fill rows of 3, 3 and 1.
        recycler.layoutManager = GridLayoutManager(context,3)
        recycler.addItemDecoration(LineLinearLayoutDecoration(color = R.color.white))
        recycler.adapter = adapter
    }
}
