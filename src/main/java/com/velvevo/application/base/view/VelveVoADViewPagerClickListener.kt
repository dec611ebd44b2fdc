package com.velvevo.application.base.view

/**
 * description: 广告轮播图的点击回调
 */
fun interface VelveVoADViewPagerClickListener {
    /**
     * @param position 被点击的图在图片列表中的位置
     */
    fun onClick(position: Int)
}
