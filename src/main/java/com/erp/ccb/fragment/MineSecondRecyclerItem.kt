/*
 * Shows one section of a "mine" list as a list item delegate. It takes entities whose type is 1
 * and inflates section_item_mine_second. On each bind, convert hides the customer and supplier
 * rows for non-admin accounts, then gives every tappable row its action. Most rows open a page
 * through the host activity. The return row opens a hint dialog, two rows show a fixed toast, and
 * the service row opens the injected popup at the bottom of the screen.
 */
package com.erp.ccb.fragment

import android.view.Gravity
import android.widget.RelativeLayout

import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.showToast
import com.erp.ccb.R
import com.erp.ccb.activity.home.CollectProListActivity
import com.erp.ccb.activity.mine.SettingActivity
import com.erp.ccb.activity.mine.customer.CustomerManagerListActivity
import com.erp.ccb.activity.mine.customer.SupplierManagerListActivity
import com.erp.ccb.activity.mine.delivery.DeliveryOrderActivity
import com.erp.ccb.activity.mine.direct.DirectSendOrderActivity
import com.erp.ccb.activity.mine.recharge.RechargeSelectActivity
import com.erp.ccb.util.createHintDialog

/**
 * The service row's tap handler reads selectCsTypePopupWindow through this instance when it fires,
 * because it is a var. A popup assigned after binding is therefore the one that gets shown.
 */
class MineSecondRecyclerItem(
    val activity: VelveVoActivity,
    val imageLoader: ImageLoader,
    var selectCsTypePopupWindow: VelveVoPopupWindow
) :
    ItemViewDelegate<MineRecyclerItemEntity> {
    override fun isForViewType(item: MineRecyclerItemEntity?, position: Int): Boolean {
        // A null item gives null, which never equals 1, so null entries are never claimed by this
        // delegate.
        return item?.type == 1
    }

    override fun convert(holder: ViewHolder?, t: MineRecyclerItemEntity?, position: Int) {
        // Non-admin accounts don't get the customer and supplier management entries
        if ("1" != getSharedPreString("admin", "")) {
            holder?.setVisible(R.id.customer_supplier_ll, false)
          holder?.setVisible(R.id.sub_customer_manager_ll, false)
            holder?.setVisible(R.id.fragment_me_empty1, true)
            holder?.setVisible(R.id.fragment_me_empty2, true)
        }
        // The holder is nullable, so with a null holder every safe call below does nothing and no
        // handler is attached.
        holder?.setOnClickListener(R.id.order_check) {
            activity.jumpNewPage(DeliveryOrderActivity::class.java)
        }
        holder?.setOnClickListener(R.id.direct_order_ll) {
            activity.jumpNewPage(DirectSendOrderActivity::class.java)
        }
        holder?.setOnClickListener(R.id.rl_recharge){
            activity.jumpNewPage(RechargeSelectActivity::class.java)
        }
        holder?.setOnClickListener(R.id.tuihuan_ll) {
            // The dialog gets only the message string; null is passed for each of the three other
            // arguments.
            createHintDialog(
                activity,
                null,
                activity.getString(R.string.order_return_service_description),
                null
            )

        }
        holder?.setOnClickListener(R.id.sub_customer_manager_ll) {
            activity.jumpNewPage(CustomerManagerListActivity::class.java)
        }
        holder?.setOnClickListener(R.id.customer_supplier_ll) {
            activity.jumpNewPage(SupplierManagerListActivity::class.java)
        }
        holder?.setOnClickListener(R.id.collection_ll) {
            activity.jumpNewPage(CollectProListActivity::class.java)
        }
        holder?.setOnClickListener(R.id.return_direct_ll) {
            showToast("正在开发中...")
        }
        holder?.setOnClickListener(R.id.direct_return_ll) {
            showToast("正在开发中...")
        }
        // The view is looked up at bind time and captured, so the tap handler does not search for
        // it again.
        val service: RelativeLayout? = holder?.getView(R.id.rl_service)
        holder?.setOnClickListener(R.id.rl_service) {
            // The !! throws a NullPointerException on tap if the holder had no rl_service view.
            selectCsTypePopupWindow.showAtLocation(service!!, Gravity.BOTTOM)
        }
        holder?.setOnClickListener(R.id.rl_setting) {
            activity.jumpNewPage(SettingActivity::class.java)
        }
    }

    /**
     * The adapter inflates this layout for every item that isForViewType accepts.
     */
    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_mine_second
    }
}
