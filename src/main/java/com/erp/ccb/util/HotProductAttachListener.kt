/*
 * Drives the rotating hot-product row. On attach it shows a random batch, keeps the created item
 * views in itemList and starts a one-second HotProductTimerTask; on detach it stops the timer.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.TextView
import com.velvevo.erp.ccb.ProductBean
import com.belteno.ccb.R
import java.util.Timer

class HotProductAttachListener(val callback: HotProductCallback, val products: ArrayList<ProductBean>) : View.OnAttachStateChangeListener {
    val timer = Timer()
    var flag = true
    /**
     * Seconds left until the next batch; HotProductTimerTask decrements it and resets it to 10.
     */
    var count = 10
    val itemList = ArrayList<View>()
    val hotCountDes = callback.container.findViewById<TextView>(R.id.hot_change)

    override fun onViewDetachedFromWindow(v: View?) {
        callback.linear.removeOnAttachStateChangeListener(this)
        flag = false
        timer.cancel()
        timer.purge()
    }

    override fun onViewAttachedToWindow(v: View?) {
        val list = randomProduct(products)
        val mutableList = callback.linear.addHotProduct(callback.contentBean.hotTags, list)
        itemList.addAll(mutableList)
        hotCountDes.text = "${count}S后换一批"
        timer.schedule(HotProductTimerTask(this), 0, 1000)
    }
}
