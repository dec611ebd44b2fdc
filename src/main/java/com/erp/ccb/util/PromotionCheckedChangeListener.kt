/*
 * Makes one promotion row the only selected one. On any check change, whatever isChecked is, it
 * rebuilds the container from the map's views, checks only the row at index, and stores that
 * promotion's id in a holder that a confirm listener can read.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.LinearLayout
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.erp.ccb.PromotionBean
import com.belteno.ccb.R
import kotlin.jvm.internal.Ref

internal class PromotionCheckedChangeListener(
    private val container: Ref.ObjectRef<Any>,
    private val promotionViewMap: LinkedHashMap<*, View>,
    private val index: Int,
    private val promotionId: Ref.ObjectRef<String>,
    private val list: List<PromotionBean>
) : VelveVoImageState.OnCheckedChangeListener {
    override fun onCheckedChanged(isChecked: Boolean) {
        (container.element as LinearLayout).removeAllViews()
        var i = 0
        // Rows are re-added in the map's insertion order; with three rows and index 1, the second
        // row is checked and the other two are unchecked.
        promotionViewMap.values.forEach {
            val ait = it.findViewById<VelveVoImageState>(R.id.promotion_select)
            if (i == index) {
                ait.setCheck(true)
            } else {
                ait.setCheck(false)
            }
            (container.element as LinearLayout).addView(it)
            i++
        }
        // index must be valid for list as well as for the map.
        promotionId.element = list[index].promotionId
    }

}
