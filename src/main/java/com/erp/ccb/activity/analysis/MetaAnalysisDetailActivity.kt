/*
 * Shows the product lines behind one analysis entry. onCreate reads intent extras to choose the
 * request url and fill the filter fields. doTimeTask then attaches the presenter, sets up the
 * recycler and starts the first load. An empty reserveId routes loading through loadList and
 * metaAnalyseDetail; any other value routes it through loadList2 and metaPreAnalyseDetail. Both
 * report back through the MetaAnalyseView callbacks, which refill the single shared list that the
 * adapter draws from.
 */
package com.erp.ccb.activity.analysis

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.MetaAnalysePresenter
import com.velvevo.erp.ccb.MetaAnalyseView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_meta_analysis_detail.*

class MetaAnalysisDetailActivity : BaseActivity(), MetaAnalyseView {
    // Attached in doTimeTask and detached in onDestroy; this activity receives its results as the
    // MetaAnalyseView.
    private val metaAnalysePresenter = MetaAnalysePresenter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meta_analysis_detail)
        // The title extra is required: the !! throws a NullPointerException if it is absent.
        toolbarStyle(
            0,
            intent.getStringExtra(BUNDLE_MAD_BUNDLE_TITLE)!!
        )
        // The "reserveId" extra must be present, though it may be empty, or the !! throws.
        reserveId = intent.getStringExtra("reserveId")!!
        // An empty reserveId means summary details, otherwise reserve details
        if (reserveId.isEmpty()) {
            // The "from" value decides which field gets the id extra; an unmatched or absent value
            // leaves both propertyId and brandId empty.
            when (intent.getStringExtra("from")) {
                ACTIVITY_FROM_PROPERTY_FRAGMENT -> propertyId = intent.getStringExtra(BUNDLE_MAD_BUNDLE_ID)!!
                ACTIVITY_FROM_BRAND_FRAGMENT -> brandId = intent.getStringExtra(BUNDLE_MAD_BUNDLE_ID)!!
            }
            // Any orderType other than "cart", including none, is handled as an order, so the same
            // "ids" extra goes to orderId instead of ids.
            if (intent.getStringExtra("orderType") == "cart") {
                ids = intent.getStringExtra("ids")!!
                url = "https://appapi.store.example/summary/cartDetails/"
            } else {
                orderId = intent.getStringExtra("ids")!!
                url = "https://appapi.store.example/summary/orderDetails/"
            }
        } else {
            // This path reads the "id" key, which is the same string as BUNDLE_MAD_BUNDLE_ID. An
            // unmatched "from" leaves url and sumType empty.
            when (intent.getStringExtra("from")) {
                "category" -> {
                    categoryId = intent.getStringExtra("id")!!
                    url = "https://appapi.store.example/reserve/reserveDetails"
                    // sumType is sent by loadList2 together with whichever id was set here.
                    sumType = "category"
                }
                ACTIVITY_FROM_BRAND_FRAGMENT -> {
                    brandId = intent.getStringExtra("id")!!
                    url = "https://appapi.store.example/reserve/reserveDetails"
                    sumType = "brand"
                }
            }
        }
    }

    // These are request parameters filled in by onCreate; any that are left unset are still sent
    // by the loaders as empty strings.
    private var propertyId = ""
    private var brandId = ""
    private var ids = ""
    private var orderId = ""
    private var reserveId = ""
    private var categoryId = ""
    private var sumType = ""
    private var id_2 = ""
    private var url = ""

    override fun doTimeTask() {
        metaAnalysePresenter.attachView(this@MetaAnalysisDetailActivity)
        // The adapter binds rows from list. The success callbacks refill that same instance, so a
        // notify shows the new data.
        val adapter = object : CommonAdapter<ProductBean>(
            this,
            R.layout.recycler_item_meta_analyse_detail,
            PUBLIC_IMAGE_LOADER,
            list
        ) {
            override fun convert(holder: ViewHolder?, t: ProductBean?, position: Int) {
                holder?.initImageData(R.id.item_img, t!!.imgUrl)
                holder?.setText(R.id.item_name, t!!.productName)
                // For example, orderQty 3 with unit "box" is shown as "x3box".
                holder?.setText(R.id.item_num, "x${t!!.orderQty}${t.unit}")
                holder?.setText(R.id.item_price, formatMoney(this@MetaAnalysisDetailActivity, t!!.orderPrice))
            }
        }
        // This is the same test as in onCreate, so the loader used matches the url chosen there.
        if (reserveId.isEmpty()) {
            recycler.recyclerView.layoutManager = LinearLayoutManager(this)
            recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(line_height = 8f,circle_r = 8f))
            // Load-more passes false to skip the loading dialog, while the reload button and the
            // initial load use the default of true.
            recycler.setAdapter(adapter, object : LoadMoreWrapper.OnLoadMoreListener {
                override fun onLoadMoreRequested() {
                    loadList(false)
                }
            })
            recycler.changeLoadMoreViewBg(R.color.white)
            recycler.networkFail.setOnReloadListener(View.OnClickListener {
                loadList()
            })
            loadList()
        } else {
            recycler.recyclerView.layoutManager = LinearLayoutManager(this)
            recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(line_height = 8f,circle_r = 8f))
            recycler.setAdapter(adapter, object : LoadMoreWrapper.OnLoadMoreListener {
                override fun onLoadMoreRequested() {
                    loadList2(false)
                }
            })
            recycler.changeLoadMoreViewBg(R.color.white)
            recycler.networkFail.setOnReloadListener(View.OnClickListener {
                loadList2()
            })
            loadList2()
        }
    }

    // The list is replaced with the page contents, not appended to.
    override fun metaAnalyseDetailSuccess(pageDataBean: PageDataBean<ProductBean>) {
        list.clear()
        list.addAll(pageDataBean.list)
        recycler.notifyDataSetChanged()
    }

    // Same replacement, for callbacks that deliver a plain list.
    override fun metaAnalyseDetailSuccess1(mList: MutableList<ProductBean>) {
        list.clear()
        list.addAll(mList)
        recycler.notifyDataSetChanged()
    }

    // The failure view's reload listener, set in doTimeTask, reruns the matching loader.
    override fun metaAnalyseDetailFail() {
        recycler.failure(false)
    }

    // The page number sent with every request, starting at 1.
    private var pageIndex = 1
    private fun loadList(isShowDialog: Boolean = true) {
        metaAnalysePresenter.metaAnalyseDetail(
            url,
            pageIndex,
            propertyId = propertyId,
            brandId = brandId,
            ids = ids,
            orderId = orderId,
            isShowDialog = isShowDialog
        )
    }

    private fun loadList2(isShowDialog: Boolean = true) {
        metaAnalysePresenter.metaPreAnalyseDetail(
            url,
            pageIndex,
            propertyId = propertyId,
            reserveId = reserveId,
            brandId = brandId,
            categoryId = categoryId,
            id = id_2,
            sumType = sumType,
            isShowDialog = isShowDialog
        )
    }

    // Declared below its uses, but property initializers run at construction, before onCreate, so
    // the list already exists when the adapter is built.
    private val list = ArrayList<ProductBean>()

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in doTimeTask.
        metaAnalysePresenter.detachView()
    }
}
