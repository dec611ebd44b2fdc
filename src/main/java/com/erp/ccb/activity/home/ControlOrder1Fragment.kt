/*
 * Shows brand lists in one of two layouts, chosen by orderType, which the host sets before the
 * view is created. With "0", a single request fills a grouped list of section titles and brand
 * rows. Any other value drives a paged list whose page number comes back in each response. Both
 * layouts share one adapter over the list field, so every success callback edits that list in
 * place and then notifies the visible list view. The presenter reports back through the
 * ControlApView methods here, and receive reloads when the NOTIFY_ADD_APPLY_JOIN event arrives.
 */
package com.erp.ccb.activity.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.erp.ccb.ControlApPresenter
import com.velvevo.erp.ccb.ControlApView
import com.velvevo.erp.ccb.PageDatasBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.belteno.ccb.R

class ControlOrder1Fragment : VelveVoFragment(),
    ControlApView {

    /**
     * Created in onActivityCreated; reading it earlier throws, because it is lateinit.
     */
    private lateinit var adapter: ControlRecyclerAdapter
    internal var isFromControlAreaPriceActivity = false
    /**
     * Read in onActivityCreated to pick the layout and build the adapter, so it must be set before
     * the view is created. A later change only affects the status loadList sends and how receive
     * reacts.
     */
    internal var orderType = "0"
    /**
     * Filled in place by the success callbacks and never reassigned; each callback clears it
     * first, so a response replaces rather than appends, except a later page of the paged list,
     * which is appended.
     */
    private var list: ArrayList<ControlRecyclerItemEntity> = ArrayList()
    /** The last page of the paged list received; 0 makes the next load ask for page 1. */
    private var pageIndex = 0
    /**
     * Created once with the fragment and reused when the view is re-created; attachView and
     * detachView bracket the time its callbacks may reach this fragment.
     */
    private val controlApPresenter = ControlApPresenter()
    private var status = ""


    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.controlApPresenter.attachView(this)
    }

    /**
     * Inflated without a parent, so layout parameters on the layout's root element are not
     * applied; the fragment framework adds the returned view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_control_ap, null)
    }

    override fun onDestroyView() {
        this.controlApPresenter.detachView()
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A second attach is needed because onDestroyView detaches the presenter. A view
        // re-created from the back stack comes through here again without a new onAttach.
        this.controlApPresenter.attachView(this)
        // The adapter holds this same list object, so the callbacks below only mutate it and never
        // assign a new one.
        this.adapter = ControlRecyclerAdapter(this.velveVoActivity, this.list, PUBLIC_IMAGE_LOADER, this.orderType)

        //"0" 显示品牌分组列表,其他显示分页列表
        if ("0" == orderType) {
            // Only one of the two list views is visible at a time; the other is hidden.
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclers).visibility = View.VISIBLE
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclerView).visibility = View.GONE
            // A one-column grid, which lays the rows out like a vertical list.
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclers).recyclerView.layoutManager = GridLayoutManager(this.activity, 1)
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclers).adapter = this.adapter
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclers).isEnabled = true
            // Pull-to-refresh reloads the whole grouped list without a dialog; this mode has no
            // paging.
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclers).setOnRefreshListener { this.loadProduct(false) }
            this.loadProduct()
        } else {
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclers).visibility = View.GONE
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclerView).recyclerView.layoutManager = GridLayoutManager(this.activity, 1)
            // The grid decoration is given zero spacing and all flags false.
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclerView).recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0f, false, false, false, false))
            // The lambda runs for further loading and asks for the next page without a dialog.
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclerView).setAdapter(this.adapter) { this.loadList(false) }
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclerView).isEnabled = true
            // Refresh sets pageIndex to 0 so loadList asks for page 1, and brandOtherSuccess then
            // clears the old rows.
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclerView).setOnRefreshListener {
                this.pageIndex = 0
                this.loadList(false)
            }
            // After a network failure, reload retries the next page with a dialog; pageIndex keeps
            // its value, so a failed first load retries page 1.
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclerView).networkFail.setOnReloadListener { this.loadList() }
            this.loadList()
        }


    }

    /**
     * Maps orderType to the status sent: "1" stays "1", "2" becomes "3", and every other value,
     * including "0", becomes "2". The page asked for is pageIndex + 1, so after page 2 has arrived
     * the next call asks for page 3.
     */
    fun loadList(isShowDialog: Boolean = true) {
        status = when (orderType) {
            "1" -> "1"
            "2" -> "3"
            else -> "2"
        }



        this.controlApPresenter.brandOtherList("http://appapi.ccb.shop.example/brandRestriction/list/",
                status,
                this.pageIndex + 1,
                isShowDialog)
    }

    /**
     * Requests all groups in one call; the result arrives in brandInfoListSuccess.
     */
    fun loadProduct(isShowDialog: Boolean = true) {

        this.controlApPresenter.brandFirstList("http://appapi.ccb.shop.example/brandRestriction/brand/",
                isShowDialog = isShowDialog)
    }

    override fun brandAllSuccess(pageDataBean: PageDataBean<ProductBean>) {
        super.brandAllSuccess(pageDataBean)
    }

    /**
     * Rebuilds list as one flat sequence. For each non-empty group, in the fixed order user,
     * supplier, platform, it adds a title row and then one list row per product. For example, 2
     * user, 0 supplier and 1 platform products give 5 rows: title, 2 rows, title, 1 row. An empty
     * group adds no title.
     */
    override fun brandInfoListSuccess(userList: MutableList<ProductBean>, supplierList: MutableList<ProductBean>, platformList: MutableList<ProductBean>) {
        this.list.clear()
        if (userList.isNotEmpty()) {
            this.list.add(ControlRecyclerItemEntity(CONTROL_VIEW_TYPE_TITLE, drawableId = R.drawable.brand_user_img, name = "示例优选品牌"))
            userList.indices.forEach {
                this.list.add(ControlRecyclerItemEntity(CONTROL_VIEW_TYPE_LIST, name = "示例商城", any = userList[it]))
            }
        }
        if (supplierList.isNotEmpty()) {
            this.list.add(ControlRecyclerItemEntity(CONTROL_VIEW_TYPE_TITLE, drawableId = R.drawable.brand_server_img, name = "服务商品牌"))
            supplierList.indices.forEach {
                this.list.add(ControlRecyclerItemEntity(CONTROL_VIEW_TYPE_LIST, name = "服务商品牌", any = supplierList[it]))
            }
        }
        if (platformList.isNotEmpty()) {
            this.list.add(ControlRecyclerItemEntity(CONTROL_VIEW_TYPE_TITLE, drawableId = R.drawable.brand_platform_img, name = "平台商家品牌"))
            platformList.indices.forEach {
                this.list.add(ControlRecyclerItemEntity(CONTROL_VIEW_TYPE_LIST, name = "平台商家品牌", any = platformList[it]))
            }
        }
        // Called before every refresh here, as for page 1 in brandOtherSuccess, because this list
        // is always replaced whole.
        this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclers).resetRTCondition()
        this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclers).notifyDataSetChanged()
    }

    override fun productListSuccess(pageDatasBean: PageDatasBean<ProductBean>) {
        super.productListSuccess(pageDatasBean)
    }


    /**
     * Stores the page number the server reports rather than the one requested, so the next load
     * continues from what arrived. Page 1 clears the list and later pages append; page 1 with 10
     * items and then page 2 with 10 leave 20 rows.
     */
    override fun brandOtherSuccess(pageDataBean: PageDataBean<ProductBean>) {
        this.pageIndex = pageDataBean.pageIndex
        if (this.pageIndex == 1) {
            this.list.clear()
        }
        //拿dataCount显示
        (activity as ControlAreaActivity).changeTabText(orderType, pageDataBean.dataCount)
        if (pageDataBean.list.isNotEmpty()) {
            pageDataBean.list.indices.forEach {
                this.list.add(ControlRecyclerItemEntity(CONTROL_VIEW_TYPE_LIST, name = "服务商品牌", any = pageDataBean.list[it]))
            }
        }
        if (this.pageIndex == 1) {
            this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclerView).resetRTCondition()
        }
        // The page count and the current page are passed with the change notice, after the new
        // rows have been appended.
        this.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclerView).notifyDataSetChanged(pageDataBean.totalPage, this.pageIndex)
    }

    override fun brandApplySuccess() {
        super.brandApplySuccess()
    }

    /**
     * Only NOTIFY_ADD_APPLY_JOIN is handled. With orderType "0" the grouped list reloads, with "1"
     * the paged list restarts at page 1, and any other orderType ignores the event.
     */
    override fun receive(type: String, list: MutableList<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            "NOTIFY_ADD_APPLY_JOIN" -> {
                if ("0" == orderType) {
                    loadProduct(false)
                } else if ("1" == orderType) {
                    pageIndex = 0
                    loadList(false)
                }
            }
        }
    }
}
