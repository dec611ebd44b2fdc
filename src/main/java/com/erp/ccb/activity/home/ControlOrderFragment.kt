/*
 * Shows one header entry followed by brand entries, in one of two list views chosen by the
 * BUNDLE_TYPE argument. Type "0" fills the pull-to-refresh list from the first brand list request,
 * and every other type fills the load-more list from the other brand list request, filtered by a
 * status derived from the type. Both presenter callbacks first drop the brand entries of the last
 * result, then append the new ones to the list the adapter shares, then refresh the view. The
 * presenter is bound in onAttach and released in onDetach, so callbacks only reach the fragment
 * while it is attached.
 */
package com.erp.ccb.activity.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.business.erp.ControlApPresenter
import com.velvevo.business.erp.ControlApView
import com.velvevo.business.erp.PageDatasBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.R
import kotlinx.android.synthetic.main.fragment_control_ap.*

class ControlOrderFragment : VelveVoFragment(), ControlApView {

    // Defers to the ControlApView default implementation, adding no behaviour of its own.
    override fun brandApplySuccess() {
        super<ControlApView>.brandApplySuccess()
    }

    override fun productListSuccess(pageDatasBean: PageDatasBean<ProductBean>) {
        super<ControlApView>.productListSuccess(pageDatasBean)
    }

    private lateinit var adapter: ControlRecyclerAdapter
    // Shared with the adapter: index 0 holds the header entry and brand entries follow it, so
    // removing brands must leave that first entry in place.
    private var list: ArrayList<ControlRecyclerItemEntity> = ArrayList()
    private var pageIndex: Int = 0
    // Set by pull-to-refresh so that the next loadList call starts again from page 0, and cleared
    // when results arrive.
    private var isClickOther = false
    // Maps each brand id to its position in list; clearPreProduct only runs when this map is
    // non-empty.
    private var map: SimpleArrayMap<String, Int> = SimpleArrayMap()
    private lateinit var orderType: String
    // Counts the brand entries currently appended after the header, which clearPreProduct uses to
    // find where they start.
    private var productType: Int = 0
    private val controlApPresenter = ControlApPresenter()
    private var status = ""
    override fun onAttach(context: Context) {
        super.onAttach(context)
        controlApPresenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_control_ap, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing arguments bundle throws here, so the fragment must be created with the
        // BUNDLE_TYPE argument.
        orderType = arguments!!.getString("BUNDLE_TYPE")
        // Runs before the adapter is built so that the header entry is already in the list it is
        // given.
        initList()
        val activity = velveVoActivity
        adapter = ControlRecyclerAdapter(activity, list, PUBLIC_IMAGE_LOADER, orderType)

        if ("0" == orderType) {

            loadProduct()
            recyclers.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            recyclers.recyclerView.layoutManager = GridLayoutManager(activity, 1)
            recyclers.setAdapter(adapter)
            //刷新监听
            recyclers.isEnabled = true
            recyclers.setOnRefreshListener { loadProduct(false) }
        } else {
            recyclers.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            recyclerView.recyclerView.layoutManager = GridLayoutManager(activity, 1)
            recyclerView.recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0F, false, false, false, false))
            // Scrolling to the end triggers loadList without a dialog.
            recyclerView.setAdapter(adapter, LoadMoreWrapper.OnLoadMoreListener { loadList(false) })
            //刷新监听
            recyclerView.isEnabled = true
            recyclerView.setOnRefreshListener {
                isClickOther = true
                loadList(false)
            }
            // After a network failure, reload shows the loading dialog again.
            recyclerView.networkFail.setOnReloadListener { loadList() }
            loadList()
        }
    }

    private fun initList() {
        if (list.isEmpty()) {
            list.add(ControlRecyclerItemEntity(0, R.mipmap.control_ap_bg, "首页轮播"))
        }
    }

    // Maps orderType to the request status: "1" gives "1", "2" gives "3", and anything else, such
    // as "3", gives "2".
    private fun loadList(isShowDialog: Boolean = true) {
        if (isClickOther) {
            pageIndex = 0
        }
        if ("1" == orderType) {
            status = "1"
        } else if ("2" == orderType) {
            status = "3"
        } else {
            status = "2"
        }
        // A page size of Int.MAX_VALUE with page 0 requests the whole list in one call.
        controlApPresenter.BrandOtherList("http://api.shop.example:7073/ccbapp/brandRestriction/list/", status, 2147483647, 0, isShowDialog)
    }

    private fun loadProduct(isShowDialog: Boolean = true) {
        controlApPresenter.BrandFirstList("http://api.shop.example:7073/ccbapp/product/supplier/brand/", isShowDialog)
    }

    override fun brandOtherSuccess(pageDataBean: PageDataBean<ProductBean>) {
        clearPreProduct()
        isClickOther = false
        val activity = velveVoActivity as ControlAreaActivity
        activity.changeTabText(orderType, pageDataBean.dataCount)
        // 已关联品牌
        if (pageDataBean.list.size > 0) {
            for (brandBean in pageDataBean.list) {
                list.add(ControlRecyclerItemEntity(1, 0, "服务商品牌", brandBean))
                // With the header at 0, three brands get positions 1, 2 and 3, and productType
                // ends at 3.
                map.put(brandBean.id, list.size - 1)
                productType += 1
            }
        }

        recyclerView.notifyDataSetChanged()
    }

    // Only supplierList is used, and a null supplierList throws at the first dereference.
    override fun brandInfoListSuccess(userList: List<ProductBean>?, supplierList: List<ProductBean>?) {
        clearPreProduct()
        val activity = velveVoActivity as ControlAreaActivity
        activity.changeTabText(orderType, supplierList!!.size)

        // 已关联品牌
        val index = list.size
        activity.changeTabText(orderType, supplierList.size)
        if (!supplierList.isEmpty()) {
            for (brandBean in supplierList) {
                list.add(ControlRecyclerItemEntity(1, 0, "服务商品牌", brandBean))
                map.put(brandBean.id, list.size - 1)
                productType += 1
            }
        }

        recyclers.notifyDataSetChanged()
    }

    // Removes entries from the end of the list, so brands appended after the header go first. For
    // example, with size 4 and productType 3, indices 3, 2 and 1 are removed, leaving only the
    // header.
    private fun clearPreProduct() {
        if (map.size() > 0) {
            val size = list.size - 1
            val start = list.size - productType
            for (i in size downTo start) {
                list.removeAt(i)
            }
            map.clear()
            productType = 0
        }
    }

    // When an apply-join notice arrives, only types "0" and "1" reload their list, without a
    // dialog; every other type keeps its current data.
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        if (type == "NOTIFY_ADD_APPLY_JOIN") {
            if ("0" == orderType) {
                loadProduct(false)
            } else if ("1" == orderType) {
                loadList(false)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        controlApPresenter.detachView()
    }
}
