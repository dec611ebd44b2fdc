package com.velvevo.application.base.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.velvevo.pub.ImageLoader

/**
 * description: 广告轮播图的adapter。多于一张图时页数很多，第position页显示第position % size张，可以一直向后翻
 *
 * @param urlList      图片地址
 * @param defaultUrls  每张图加载中和加载失败时显示的图
 */
class ImagePagerAdapter(
        private val context: Context,
        private val urlList: List<String>,
        private val defaultUrls: List<Int>,
        private val imageLoader: ImageLoader,
        private val clickListener: VelveVoADViewPagerClickListener?
) : PagerAdapter() {

    override fun getCount(): Int = if (urlList.size > 1) Int.MAX_VALUE else urlList.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val index = position % urlList.size
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val placeholder = if (index < defaultUrls.size) defaultUrls[index] else -1
        imageLoader.showImage(context, imageView, urlList[index], placeholder, placeholder)
        imageView.setOnClickListener { clickListener?.onClick(index) }
        container.addView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
