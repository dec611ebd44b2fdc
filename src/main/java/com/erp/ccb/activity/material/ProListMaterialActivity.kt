/*
 * Shows a paged list of the products tied to one material, with pull-to-refresh and load-more; the
 * material id arrives as the "id" intent extra. loadProductList asks MaterialPresenter for the
 * page after mPageIndex, then replaces or appends to proList and rebuilds mMap from product id to
 * row. Cart events arriving through receive use mMap to find the affected row and update its order
 * quantity in place. onCreate attaches both presenters and builds the adapter before the first
 * load.
 */
package com.erp.ccb.activity.material

import android.os.Bundle
import android.widget.ImageView
import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.MaterialPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.CartActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.showProduct
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_pro_list_material.*

/**
 * 获取某个物料的商品列表
 *          传参:物料id
 *
 */
class ProListMaterialActivity : BaseActivity(), CartView {

    // Last page received; zero means nothing is loaded yet, so the next request asks for page 1.
    private var mPageIndex = 0

    private val mCartPresenter = CartPresenter()
    private val mMaterialPresenter = MaterialPresenter()

    private val proList = ArrayList<ProductBean>()
    private lateinit var mId: String
    // Maps each product id to its index in proList, rebuilt after every page so receive can update
    // a row without scanning.
    private val mMap = SimpleArrayMap<String, Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pro_list_material)
        toolbarStyle(6, "素材商品")
        findViewById<ImageView>(R.id.toolbar_cart).setOnClickListener {
            jumpNewPage(this, CartActivity::class.java)
        }
        // Throws if the "id" extra is absent; gotoProListMaterialActivity always supplies it.
        mId = intent.getStringExtra("id")!!
        mCartPresenter.attachView(this)
        mMaterialPresenter.attachView(this)
        initRecyclerView()
        loadProductList()
    }

    private fun initRecyclerView() {
        recycler.recyclerView.layoutManager = LinearLayoutManager(this)
        recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(8F, 8F))
        recycler.setAdapter(object :
            CommonAdapter<ProductBean>(
                this,
                R.layout.recycler_item_material_pro,
                PUBLIC_IMAGE_LOADER,
                proList
            ) {
            override fun convert(holder: ViewHolder?, product: ProductBean?, position: Int) {
                holder!!.showProduct(product!!, mCartPresenter)
            }
        }, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Load-more fetches page mPageIndex + 1 without the progress dialog.
                loadProductList(false)
            }
        })
        recycler.setEnabled(true)
        recycler.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resetting to 0 makes the next request ask for page 1, which clears the list in
                // the callback.
                mPageIndex = 0
                loadProductList(false)
            }
        })
    }

    private fun loadProductList(isShowDialog: Boolean = true) {

        mMaterialPresenter.loadMaterialProList(mId, mPageIndex + 1, isShowDialog) {
            mPageIndex = it.pageIndex
            // Page 1 replaces everything, so stale rows and map entries from an earlier refresh
            // are dropped.
            if (it.pageIndex == 1) {
                proList.clear()
                mMap.clear()
                proList.addAll(it.list)
                recycler.notifyDataSetChanged(it.totalPage, it.pageIndex)
            } else {
                val size = proList.size
                proList.addAll(it.list)
                // The inserted range starts at the old size: with 10 rows and a 10-item page 2,
                // rows 10 to 19 are inserted.
                recycler.notifyItemRangeInserted(it.totalPage, it.pageIndex, size, it.list.size)
            }
            // The map is rebuilt over the whole list; if a product id repeats, its last index
            // wins.
            var i = 0
            val size = proList.size
            while (i < size) {
                mMap.put(proList[i].productId, i)
                i++
            }
        }
    }

    override fun receive(
        type: String,
        list: List<String>?,
        orderQty: String,
        index: Int,
        any: Any?
    ) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            "add_pro_delivery" -> {
                // Only the first id in list is used; an id not in the map changes nothing.
                val position = mMap.get(list?.get(0))
                if (position != null) {
                    proList[position].orderQty = orderQty
                    recycler.notifyItemChanged(position)
                }

            }
            "delete_pro_delivery" -> {
                // Each listed id found in the map has its quantity reset to "0"; throws if list is
                // null.
                for (v in list!!) {
                    val position = mMap.get(v)
                    if (position != null) {
                        proList[position].orderQty = "0"
                        recycler.notifyItemChanged(position)
                    }
                }
            }
        }
    }
}
