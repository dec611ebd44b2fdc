package com.velvevo.image

import android.app.Activity
import android.widget.ImageView
import com.velvevo.pub.ImageLoader

/**
 * 显示网络图片，并按图片的宽高比设置控件高度：控件宽为width（默认屏幕宽），高为width * 图高 / 图宽
 *
 * @param isAdjustHeight false时只显示图片，不改控件大小
 */
fun ImageLoader.recalculateWidthAndHeight(activity: Activity, imageView: ImageView, url: String, isAdjustHeight: Boolean,
                                          width: Int = activity.resources.displayMetrics.widthPixels) {
    showImage(activity, imageView, url)
    if (!isAdjustHeight) return
    val loader = this
    // loadBitmap blocks until the image is there, so the size is read off the main thread.
    Thread {
        val bitmap = try {
            loader.loadBitmap(activity, url)
        } catch (e: Exception) {
            null
        }
        if (bitmap != null && bitmap.width > 0) {
            activity.runOnUiThread {
                if (!activity.isFinishing) {
                    val params = imageView.layoutParams
                    params.width = width
                    params.height = width * bitmap.height / bitmap.width
                    imageView.layoutParams = params
                }
            }
        }
    }.start()
}
