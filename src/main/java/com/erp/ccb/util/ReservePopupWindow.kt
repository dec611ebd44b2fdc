/*
 * Lists PreOrdActivityBean entries by name in a popup and hands the tapped one to click. Unlike
 * the sorting popups it keeps no selected index. Every tap, even a second tap on the same row,
 * dismisses the popup and fires the callback.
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
import com.velvevo.erp.ccb.PreOrdActivityBean
import com.belteno.ccb.R

class ReservePopupWindow(private val data: List<PreOrdActivityBean>, private val click: PopupWindowClick,
                         private val context: Context, layoutRes: Int, height: Int,
                         width: Int, dismissListener: PopupWindow.OnDismissListener) :
    VelveVoPopupWindow(context, layoutRes, height, width, dismissListener)  {

    override fun initView(view: View) {
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        val adapter = object : CommonAdapter<PreOrdActivityBean>(context, R.layout.popup_window_recycler_item_pre_reserve_list, list = data) {
            override fun convert(holder: ViewHolder?, t: PreOrdActivityBean?, position: Int) {
                holder?.setText(R.id.text, t?.name)
                holder?.setItemOnClickListener(View.OnClickListener {
                    popupWindow.dismiss()
                    // The callback gets the id and name as a pair, then endDate, then the whole
                    // bean, all read from data at the bound position rather than from t.
                    val item = Pair(data[position].id, data[position].name)
                    click.click(item, data[position].endDate, data[position])
                })
            }
        }
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
    }
}
