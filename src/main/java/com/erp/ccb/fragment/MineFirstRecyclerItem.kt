/*
 * Binds the type 0 row of the mine list. It fills the balance and available balance from a
 * UserMsgBean carried in the entity's any field, and the store name from shared preferences. It
 * also wires four click targets that each open another page. A multi-type adapter picks this
 * delegate through isForViewType and then binds the row with convert.
 */
package com.erp.ccb.fragment

import android.content.Context
import android.view.View

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.UserMsgBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.getSharedPreInt
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.R
import com.erp.ccb.activity.StoreActivity
import com.erp.ccb.activity.mine.AccountActivity
import com.erp.ccb.activity.mine.CouponListActivity
import com.erp.ccb.activity.mine.UserInfoActivity
import com.erp.ccb.util.formatMoney

class MineFirstRecyclerItem(val activity: VelveVoActivity, val imageLoader: ImageLoader) : ItemViewDelegate<MineRecyclerItemEntity> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_mine_first
    }

    /**
     * Claims only non-null entries whose type is 0, so a null item never matches this delegate.
     */
    override fun isForViewType(item: MineRecyclerItemEntity?, position: Int): Boolean {
        return  item!=null&&item.type == 0
    }

    /**
     * A null entity throws at once, while a null holder makes every bind step a no-op through the
     * safe calls.
     */
    override fun convert(holder: ViewHolder?, t: MineRecyclerItemEntity?, position: Int) {
        if (t == null) {
            throw NullPointerException()
        }
        // With no payload nothing is set, so a recycled view keeps its earlier text and listeners.
        if(t.any!=null){
            // The payload must be a UserMsgBean, so any other non-null type throws
            // ClassCastException here.
            val bean = t.any as UserMsgBean
            holder?.setText(R.id.fragment_me_balance, formatMoney(activity, bean.balance))
            holder?.setText(R.id.fragment_me_availableBalance, formatMoney(activity, bean.availableBalance))
            // The store name is read from preferences, not from the bean, and falls back to the
            // empty default until one is saved.
            holder?.setText(R.id.store_name, getSharedPreString("sp_store_name", ""))
            holder?.setOnClickListener(R.id.store_change, object : View.OnClickListener {
                override fun onClick(view: View) {
                    // switching is only offered when the user has more than one store
                    if (getSharedPreInt("sp_store_num", -1) > 1) {
                        jumpNewPage(activity, StoreActivity::class.java)
                    }
                }
            })
            holder?.setOnClickListener(R.id.fragment_userinfo_rl, object : View.OnClickListener {
                override fun onClick(view: View) {
                    jumpNewPage(activity, UserInfoActivity::class.java)
                }
            })
            holder?.setOnClickListener(R.id.ll_account, object : View.OnClickListener {
                override fun onClick(view: View) {
                    jumpNewPage(activity, AccountActivity::class.java)
                }
            })
            holder?.setOnClickListener(R.id.ll_coupons, object : View.OnClickListener {
                override fun onClick(view: View) {
                    jumpNewPage(activity, CouponListActivity::class.java)
                }
            })
        }
    }
}
