/*
 * Builds the home screen adapter by registering one item delegate per row type. Each delegate
 * claims its own rows through isForViewType, so the adapter only holds the list and hands out
 * binding. The cart presenter and timer are passed on only to the product and grid delegates.
 */
package com.erp.ccb.fragment

import android.text.TextUtils
import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.getSharedPreString
import java.util.ArrayList
import java.util.Timer

class HomeRecyclerAdapter(
    homeFragment: HomeFragment,
    activity: VelveVoActivity,
    datas: ArrayList<HomeRecyclerItemEntity>,
    loader: ImageLoader,
    cartPresenter: CartPresenter,
    timer: Timer
) :
    MultiItemTypeAdapter<HomeRecyclerItemEntity>(activity, datas, loader) {


    init {
        addItemViewDelegate(ADRecyclerItem(homeFragment, loader))
        addItemViewDelegate(ButtonRecyclerItem(activity))
        // The stored supplier name is read once, at construction, so the supplier delegate is
        // registered only if that name was non-empty when this adapter was built.
        if (!TextUtils.isEmpty(getSharedPreString("SP_SUPPLIER_NAME", ""))) {
            addItemViewDelegate(SupplierRecyclerItem(activity))
        }
        addItemViewDelegate(ADMidRecyclerItem(homeFragment, loader))
        addItemViewDelegate(BrandHeaderRecyclerItem(activity))
        addItemViewDelegate(BrandProRecyclerItem(homeFragment, activity))
        addItemViewDelegate(HomeProHeaderRecyclerItem(activity))
        addItemViewDelegate(HomeProRecyclerItem(activity, cartPresenter))
        addItemViewDelegate(BrandRecommendRecyclerItem(homeFragment, activity))
        addItemViewDelegate(GridRecyclerItem(activity, timer))
        addItemViewDelegate(GridRecommendRecyclerItem(activity))
        addItemViewDelegate(ThemePromoteRecyclerItem(activity))
        addItemViewDelegate(ThemeListRecyclerItem(homeFragment, activity))
    }


}
