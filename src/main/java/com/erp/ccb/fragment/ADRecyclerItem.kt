/*
 * Binds home-list entries of type HOME_VIEW_TYPE_AD into section_item_ad, the top banner. It
 * follows the same steps as the mid-ad delegate but uses the top-ad placeholder drawable. With
 * URLs present it shows the carousel and sends taps to homeFragment.startActivityForEventType with
 * the AdProductBean at the tapped position. Otherwise it shows the static home_ad image.
 */
package com.erp.ccb.fragment

import android.view.View
import android.widget.ImageView

import com.velvevo.application.base.view.VelveVoADViewPager
import com.velvevo.application.base.view.VelveVoADViewPagerClickListener
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.ImageLoader
import com.erp.ccb.R

class ADRecyclerItem(val homeFragment: HomeFragment, val imageLoader: ImageLoader) : ItemViewDelegate<HomeRecyclerItemEntity> {
    /**
     * Null items return false, so only entries whose type equals HOME_VIEW_TYPE_AD use this
     * layout.
     */
    override fun isForViewType(item: HomeRecyclerItemEntity?, position: Int): Boolean {
        if (item != null)
            return item.type == HOME_VIEW_TYPE_AD
        else
            return false
    }

    override fun convert(holder: ViewHolder?, t: HomeRecyclerItemEntity?, position: Int) {
        val pageView = holder?.getView<VelveVoADViewPager>(R.id.pageView)
        val imadView = holder?.getView<ImageView>(R.id.home_ad)
        // The non-null assertions on the entry and both views mean a missing entry or view throws
        // here.
        val aterialsUrl = t!!.aterialsUrl
        val aterialsInfo = t.aterialsInfo
        val adRes = ArrayList<Int>()
        if ( (aterialsUrl != null) && (aterialsUrl.size > 0) ) {
            pageView!!.visibility = View.VISIBLE
            imadView!!.visibility = View.GONE
            // One top placeholder is added per URL, keeping placeholder and URL lists the same
            // length.
            for (i in 0..aterialsUrl.size-1){
                adRes.add(R.mipmap.fragment_main_home_ad_top)
            }
            pageView.initData(imageLoader, aterialsUrl, adRes, object: VelveVoADViewPagerClickListener {
                override fun onClick(pos: Int) {
                    // A tap at position pos reads aterialsInfo[pos], so the info list must follow
                    // the URL order.
                    if (aterialsInfo != null) {
                        if (aterialsInfo[pos] != null) {
                            aterialsInfo[pos].eventType
                            homeFragment.startActivityForEventType(aterialsInfo[pos])
                        }
                    }
                }
            })

        }else{
            // With no URLs, the carousel is hidden and the fixed image takes its place.
            pageView!!.visibility = View.GONE
            imadView!!.visibility = View.VISIBLE
        }

    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_ad
    }
}
