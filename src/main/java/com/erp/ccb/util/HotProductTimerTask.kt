/*
 * Timer task for the hot-product countdown. On each tick it posts to the UI thread and decrements
 * the listener's count. When count reaches 1, it resets count to 10 and rewrites the existing item
 * views with a new random batch.
 */
package com.erp.ccb.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.belteno.ccb.R
import java.util.TimerTask

class HotProductTimerTask(private val listener: HotProductAttachListener) : TimerTask() {
    override fun run() {
        // The Timer runs on a background thread, so view updates are posted to the UI thread.
        listener.hotCountDes.post {
            with(listener) {
                // flag is false after detach, so blocks already posted then do nothing.
                if (flag) {
                    // Counts down each second; when it reaches 1 a new random batch is shown
                    if (count == 1) {
                        count = 10
                        val list = randomProduct(products)
                        // Item views are reused by index, so the new batch must not be longer than
                        // itemList.
                        list.forEachIndexed { index, productBean ->
                            PUBLIC_IMAGE_LOADER.showImage(callback.context, itemList[index].findViewById<ImageView>(R.id.pro_image), productBean.imgUrl)
                            itemList[index].findViewById<TextView>(R.id.hot_product_price).run {
                                // An areaProduct of "1" hides the price but keeps its space.
                                if (productBean.areaProduct == "1") {
                                    visibility = View.INVISIBLE
                                } else {
                                    visibility = View.VISIBLE
                                    // For productType "2" the minimum period price is shown, with
                                    // 起 appended when the minimum and maximum differ.
                                    if (productBean.productType == "2") {
                                        text = "${formatMoney(callback.context, productBean.minPeriodPrice)}${if (productBean.minPeriodPrice == productBean.maxPeriodPrice) "" else "起"}"
                                    } else {
                                        text = formatMoney(callback.context, productBean.taxPrice)
                                    }
                                }
                            }
                            itemList[index].clickProduct(productBean)
                        }
                    } else {
                        count--
                    }
                    if (count != 0) {
                        hotCountDes.text = "${count}S后换一批"
                    }
                }
            }
        }
    }
}
