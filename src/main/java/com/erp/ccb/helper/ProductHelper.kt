/*
 * Keeps a paged product list for a RecyclerView, plus two lookup maps from product keys to list
 * positions, so that cart events can update the order quantity of matching rows. initRecyclerView
 * stores the lateinit recyclerView, which parseAllProList and handleReceive need, so it must run
 * before either of them. parseAllProList replaces the list on page 1 and appends on later pages,
 * then indexes the new rows. receive picks a map by event type, and handleReceive writes the
 * quantity into each matching row and refreshes it. Positions are stored as comma-joined strings
 * because the same key can occur on several rows.
 */
package com.erp.ccb.helper

import android.content.Context

import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.util.showDeliveryProduct

class ProductHelper(val context: Context, val cartPresenter: CartPresenter) {

    lateinit var recyclerView: VelveVoRecyclerView
    val proList = arrayListOf<ProductBean>()
    private var mPageIndex = 0
    /**
     * Keyed by productId and filled by putMap; each value is one position or a comma-joined list
     * such as "0,5".
     */
    private val mMap = SimpleArrayMap<String, String>()
    /**
     * Keyed by productId concatenated with supplierId, so "P1" and "S9" give the key "P1S9".
     */
    private val mPlatformMap = SimpleArrayMap<String, String>()

    var productCondition: String = ""
    var productCategoryName: String = ""
    var productCategoryCode: String = ""
    var productPropertyName: String = ""
    var productPropertyId: String = ""
    var productBrandName: String = ""
    var productBrandId: String = ""
    var orderCondition: String = ""
    var orderConditionType: String = ""
    var productServiceTypeName: String = ""
    var productServiceType: String = ""
    var havingStock: String = "0"

    fun createAdapter(layoutId: Int, after: (ViewHolder, ProductBean, Int) -> Unit = { _: ViewHolder, _: ProductBean, _: Int -> }): CommonAdapter<ProductBean> {
        return object : CommonAdapter<ProductBean>(context, layoutId, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, t: ProductBean?, position: Int) {
                // convert receives a nullable holder and item, and the !! makes a null holder or
                // item throw instead of reaching the caller's hook.
                after(holder!!, t!!, position)
            }
        }
    }

    fun createDeliveryAdapter(layoutId: Int, after: (ViewHolder, ProductBean, Int) -> Unit = { _: ViewHolder, _: ProductBean, _: Int -> }): CommonAdapter<ProductBean> {
        return object : CommonAdapter<ProductBean>(context, layoutId, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, t: ProductBean?, position: Int) {
                // Delivery rows are first rendered by showDeliveryProduct with the cartPresenter,
                // and the caller's after hook runs last, so it can override that rendering.
                showDeliveryProduct(holder!!, t!!, position, cartPresenter)
                after(holder, t, position)
            }
        }
    }

    fun initRecyclerView(
            recycler: VelveVoRecyclerView,
            layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context),
            itemDecoration: RecyclerView.ItemDecoration = LineLinearLayoutDecoration(8F),
            refresh: Boolean = true,
            loadMoreMsg: String = "没有更多商品了",
            other: () -> Unit = {},
            adapter: MultiItemTypeAdapter<ProductBean>,
            fail: (Boolean, Int) -> Unit,
            load: (Boolean, Int) -> Unit,
            reload: (Boolean) -> Unit) {
        recyclerView = recycler
        // This local shadows the property and refers to the inner RecyclerView held by the
        // wrapper.
        val recyclerView = recycler.recyclerView
        recyclerView.layoutManager = layoutManager
        recycler.recyclerView.addItemDecoration(itemDecoration)

        recycler.networkFail.setOnReloadListener {
            // The retry callback gets true and the load-more callback gets false, and both pass
            // mPageIndex, which is the page index most recently parsed rather than the next page
            // to fetch.
            fail(true, mPageIndex)
        }

        other()

        recycler.setAdapter(adapter, refresh, -1, loadMoreMsg, LoadMoreWrapper.OnLoadMoreListener {
            load(false, mPageIndex)
        })
        recycler.setOnRefreshListener {
            reload(false)
        }
    }

    fun parseAllProList(pageDataBean: PageDataBean<ProductBean>) {
        mPageIndex = pageDataBean.pageIndex
        // proListPosition is the first row to index: 0 when page 1 resets everything, otherwise
        // the old size; for example, 20 existing rows plus a 20-item page 2 index rows 20 through
        // 39.
        val proListPosition = if (mPageIndex == 1) {
            proList.clear()
            mMap.clear()
            mPlatformMap.clear()
            proList.addAll(pageDataBean.list)
            recyclerView.notifyDataSetChanged(pageDataBean.totalPage, mPageIndex)
            0
        } else {
            val index = proList.size
            proList.addAll(pageDataBean.list)
            recyclerView.notifyItemRangeInserted(pageDataBean.totalPage, mPageIndex, index, pageDataBean.list.size)
            index
        }

        for (index in proListPosition until proList.size) {
            val bean = proList[index]
            // Here a null serviceType goes to mMap, while handleProList sends null to mPlatformMap
            // because it tests only for "2".
            if (bean.serviceType != null && bean.serviceType != "2") {
                putPlatformMap(bean, index.toString())
            } else {
                putMap(bean, index.toString())
            }
        }
    }

    /**
     * Rebuilds the position maps from the current product list.
     */
    fun handleProList() {
        // An empty list returns early and leaves both maps as they were.
        if (proList.isEmpty()) {
            return
        }
        mMap.clear()
        mPlatformMap.clear()
        proList.forEachIndexed { index, bean ->
            if (bean.serviceType == "2") {
                putMap(bean, index.toString())
            } else {
                putPlatformMap(bean, index.toString())
            }
        }
    }

    private fun putMap(bean: ProductBean, index: String) {
        if (mMap.containsKey(bean.productId)) {
            // A repeated productId appends to its entry, so position 3 and then position 7 give
            // "3,7".
            val s = StringBuilder(mMap[bean.productId]!!).append(",").append(index).toString()
            mMap.put(bean.productId, s)
        } else {
            mMap.put(bean.productId, index)
        }
    }

    private fun putPlatformMap(bean: ProductBean, index: String) {
        if (mPlatformMap.containsKey(bean.productId + bean.supplierId)) {
            val s = StringBuilder(mPlatformMap[bean.productId + bean.supplierId]!!).append(",").append(index).toString()
            mPlatformMap.put(bean.productId + bean.supplierId, s)
        } else {
            mPlatformMap.put(bean.productId + bean.supplierId, index)
        }
    }

    fun clearList() {
        proList.clear()
        mMap.clear()
        mPlatformMap.clear()
    }

    /**
     * Delete events set the quantity to "0" for every id in list, and list must be non-null. Add
     * events use only the first element together with orderQty. For direct-send deletes, any is
     * cast to String and appended to each productId to form the platform key.
     */
    fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        when (type) {
            "delete_pro_delivery" -> {
                list!!.forEach { productId ->
                    mMap[productId]?.let { position ->
                        handleReceive(position, "0")
                    }
                }
            }

            "add_pro_delivery" -> {
                mMap[list?.get(0)]?.let { position ->
                    handleReceive(position, orderQty)
                }
            }

            "add_pro_direct_send" -> {
                // No supplierId is appended here, so list[0] must already be the combined
                // productId+supplierId key.
                mPlatformMap[list?.get(0)]?.let { position ->
                    handleReceive(position, orderQty)
                }
            }

            "delete_pro_direct_send" -> {
                list!!.forEach { productId ->
                    mPlatformMap[productId + any as String]?.let { position ->
                        handleReceive(position, "0")
                    }
                }
            }
        }
    }

    private fun handleReceive(position: String, orderQty: String) {
        // A position string such as "3,7" splits into "3" and "7". Each part is parsed with toInt
        // and used as a proList index, so the maps must be rebuilt whenever the list changes.
        val array = if (position.contains(",")) {
            position.split(",").toTypedArray()
        } else {
            arrayOf(position)
        }
        array.forEach { pos ->
            val size = pos.toInt()
            proList[size].orderQty = orderQty
            recyclerView.notifyItemChanged(size)
        }
    }
}
