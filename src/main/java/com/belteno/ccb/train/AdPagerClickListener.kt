package com.belteno.ccb.train

import android.os.Bundle
import com.velvevo.application.base.view.VelveVoADViewPagerClickListener
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.Ads
import com.velvevo.pub.util.jumpNewPage

/**
 * A banner of TrainMainActivity: opens the tapped ad's courseware in TrainADDetailActivity. adList is
 * the list the pager's image URLs were built from, in the same order.
 */
class AdPagerClickListener(val adList: List<Ads>, val holder: ViewHolder?) : VelveVoADViewPagerClickListener {
    override fun onClick(position: Int) {
        val bundle = Bundle()
        bundle.putString("courseCategoryId", adList[position].id)
        jumpNewPage(holder?.context, TrainADDetailActivity::class.java, bundle)
    }
}
