/*
 * Binds home-list entries of type HOME_VIEW_TYPE_MID_AD into section_item_mid_ad. If the entry has
 * ad URLs, the carousel is shown with one mid-ad placeholder per URL, and a tap passes the
 * matching AdProductBean to homeFragment.startActivityForEventType. If it has none, the carousel
 * is hidden and the static home_ad image is shown.
 */
package com.erp.ccb.fragment

import android.view.View
import android.widget.ImageView

import com.velvevo.application.base.view.VelveVoADViewPager
import com.velvevo.application.base.view.VelveVoADViewPagerClickListener
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.AdProductBean
import com.velvevo.pub.ImageLoader
import com.erp.ccb.R

class ADMidRecyclerItem(val homeFragment: HomeFragment, val imageLoader: ImageLoader) : ItemViewDelegate<HomeRecyclerItemEntity> {

    override fun convert(holder: ViewHolder?, t: HomeRecyclerItemEntity?, position: Int) {
        val pageView: VelveVoADViewPager? = holder?.getView<VelveVoADViewPager>(R.id.pageView)
        val imadView: ImageView? = holder?.getView<ImageView>(R.id.home_ad)
        // The entry must be non-null, and the holder must contain both pageView and home_ad,
        // because of the non-null assertions.
        val aterialsUrl: List<String>? = t!!.aterialsUrl
        val aterialsInfo: List<AdProductBean>? = t.aterialsInfo
        val adRes = ArrayList<Int>()
        if ( (aterialsUrl != null) && (aterialsUrl.size > 0) ) {
            pageView!!.visibility = View.VISIBLE
            imadView!!.visibility = View.GONE
            // Adds one placeholder per URL, so adRes lines up with aterialsUrl by index: three
            // URLs give three copies of the mid-ad drawable.
            for (i in 0..aterialsUrl.size - 1) {
                adRes.add(R.mipmap.fragment_main_home_ad_mid)
            }
            pageView.initData(imageLoader, aterialsUrl, adRes, object : VelveVoADViewPagerClickListener {
                override fun onClick(pos: Int) {
                    // The pager position indexes aterialsInfo directly, so a tap expects it to be
                    // in the same order and at least as long as aterialsUrl.
                    if (aterialsInfo != null) {
                        if (aterialsInfo[pos] != null) {
                            aterialsInfo[pos].eventType
                            homeFragment.startActivityForEventType(aterialsInfo[pos])
                        }
                    }
                }
            })

        } else {
            // A null or empty URL list swaps in the static image instead of the carousel.
            pageView!!.visibility = View.GONE
            imadView!!.visibility = View.VISIBLE
        }

    }


    /**
     * Null items never match, so this delegate is used only for the mid-ad type.
     */
    override fun isForViewType(item: HomeRecyclerItemEntity?, position: Int): Boolean {
        if (item != null)
            return item.type == HOME_VIEW_TYPE_MID_AD
        else
            return false
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_mid_ad
    }
}
