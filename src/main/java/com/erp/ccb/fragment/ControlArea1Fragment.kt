/*
 * Shows a refreshable brand list whose first row is an ad slot, either as a tab page or hosted
 * inside ControlAreaPrice2Activity. onAttach registers the fragment as the presenter's view, and
 * onActivityCreated wires the toolbar icons and the recycler. loadList asks the presenter for
 * brands, and the answer arrives in brandAllSuccess, which rebuilds the list shared with the
 * adapter. Inside ControlAreaPrice2Activity the fragment loads at once and shows a back button in
 * place of the message icon; otherwise the first load comes from lazyLoad.
 */
package com.erp.ccb.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.ControlApPresenter
import com.velvevo.erp.ccb.ControlApView
import com.velvevo.erp.ccb.PageDatasBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.getActionBarHeight
import com.velvevo.pub.util.getStatusHeight
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.home.ControlAreaPrice2Activity
import com.erp.ccb.activity.msg.MsgActivity
import com.belteno.ccb.R

class ControlArea1Fragment : VelveVoFragment(), ControlApView {

    private var isFromControlAreaPriceActivity = false // 是否由控区调价页面跳转至此
    /**
     * Becomes true in onActivityCreated, once the adapter and recycler listeners exist.
     */
    var isInitViewCompleted = false
    private val controlApPresenter = ControlApPresenter()
    private lateinit var adapter: ControlAreaRecyclerAdapter
    /**
     * This same instance is handed to the adapter, so brandAllSuccess must mutate it in place
     * rather than reassign it.
     */
    private var list = ArrayList<ControlAreaRecyclerItemEntity>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_main_control_area1, null)
        // As a standalone page on Lollipop and later, the toolbar grows by the status bar height
        // and is padded by it, keeping its content below the status bar.
        if (activity !is ControlAreaPrice2Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val toolbar = view.findViewById<ConstraintLayout>(R.id.toolbar)
            val layoutParams = toolbar.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = getStatusHeight() + getActionBarHeight()
            toolbar.layoutParams = layoutParams
            toolbar.setPadding(0, getStatusHeight(), 0, 0)
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        controlApPresenter.attachView(this)
    }

    override fun lazyLoad() {
        loadList()
    }

    /**
     * A positive count shows the badge with that number; zero or negative hides it. The view must
     * already exist, or view!! throws.
     */
    fun changeMsgCount(count: Int) {
        if (count > 0) {
            view!!.findViewById<TextView>(R.id.tv_unread_num).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_unread_num).text = count.toString()
        } else {
            view!!.findViewById<TextView>(R.id.tv_unread_num).visibility = View.GONE
        }
    }

    /**
     * 获取品牌列表
     */
    fun loadList(isShowDialog: Boolean = true) {
        // isShowDialog defaults to true for first and retry loads; refresh and load-more pass
        // false so no dialog is shown.
        controlApPresenter.brandAllList("http://appapi.ccb.example/brandRestriction/brandAll/", isShowDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isInitViewCompleted = true
        if (activity is ControlAreaPrice2Activity) {
            isFromControlAreaPriceActivity = true
        }
        if (activity is ControlAreaPrice2Activity) {
            view!!.findViewById<ImageView>(R.id.msg_img).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.cart_back).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.cart_back).setOnClickListener { (activity as ControlAreaPrice2Activity).clickBack() }
        } else {
            view!!.findViewById<ImageView>(R.id.msg_img).setOnClickListener {
                jumpNewPage(activity, MsgActivity::class.java)
            }
        }
        // PUBLIC_IMAGE_LOADER is the shared loader the adapter uses for row images.
        adapter = ControlAreaRecyclerAdapter(velveVoActivity, list, PUBLIC_IMAGE_LOADER)
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = GridLayoutManager(activity, 1)
        // Load-more and pull-to-refresh both refetch the whole brand list, and brandAllSuccess
        // replaces every row rather than appending.
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(adapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadList(false)
            }
        })
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener {
            loadList(false)
        }
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener {
            loadList()
        }
        // Only the hosted case triggers its first load here; the tab case relies on lazyLoad.
        if (isFromControlAreaPriceActivity) {
            loadList()
        }
    }

    override fun brandAllSuccess(pageDataBean: PageDataBean<ProductBean>) {
        // Rebuilds from scratch: ad row at index 0, then one list row per brand, so 3 brands give
        // 4 rows.
        list.clear()
        list.add(ControlAreaRecyclerItemEntity(CONTROL_AREA_VIEW_TYPE_AD))
        for (i in 0 until pageDataBean.list.size) {
            val bean = pageDataBean.list[i]
            val adapterItem1 = ControlAreaRecyclerItemEntity(CONTROL_AREA_VIEW_TYPE_LIST, any = bean)
            list.add(adapterItem1)
        }
        // Removes the earlier decoration before adding a new one, so repeated loads do not stack
        // spacing.
        if (view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.itemDecorationCount>0){
            view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.removeItemDecorationAt(0)
        }
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(ControlDecoration())
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).resetRTCondition()
        // Notifying only after the decoration swap lets the rebuilt rows lay out with the current
        // decoration.
        view!!.findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()

    }
}
