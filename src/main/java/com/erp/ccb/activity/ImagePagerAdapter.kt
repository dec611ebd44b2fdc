package com.erp.ccb.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER

/**
 * Pages of ImageActivity. The count is Int.MAX_VALUE so the pager can be swiped either way from
 * the middle; page n shows urlList[n % size].
 */
class ImagePagerAdapter(private val activity: Activity, private val urlList: List<String>) : PagerAdapter() {

    override fun getCount(): Int = Int.MAX_VALUE

    override fun isViewFromObject(view: View, any: Any): Boolean = view === any

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(activity)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        PUBLIC_IMAGE_LOADER.showImage(activity, imageView, urlList[position % urlList.size])
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }
}
