/*
 * Shows a list of pre-order analysis rows grouped either by brand or by category level, loaded
 * through MetaAnalysePresenter. onAttach attaches the presenter and reads the fragment arguments.
 * onActivityCreated builds the level popup when type is "1", sets up the list adapter and the
 * refresh and reload hooks, and then starts the first load. metaPreAnalyse sends each request, and
 * the presenter answers through metaAnalyseSuccess, which refills the shared list, or
 * metaAnalyseFail, which shows the failure state. A row's more button opens
 * MetaAnalysisDetailActivity, and the presenter is detached again in onDetach.
 */
package com.erp.ccb.activity.mine.preManager

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.application.base.view.VelveVoCompletedView
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.erp.ccb.MetaAnalyseBean
import com.velvevo.erp.ccb.MetaAnalysePresenter
import com.velvevo.erp.ccb.MetaAnalyseView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.analysis.MetaAnalysisDetailActivity
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.initPreSortPopupWindow
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.fragment_brand.*

class BrandFragment1 : VelveVoFragment(), MetaAnalyseView {
    // Index preselected in the popup; 1 is the position of key "2" in the level map's insertion
    // order.
    private var selectedPosition = 0
    private val metaAnalysePresenter = MetaAnalysePresenter()
    // Assigned only when type is "1", which is why the popup setup first checks isInitialized.
    lateinit var linkedHashMap: LinkedHashMap<String, String>
    private lateinit var popupWindow: VelveVoPopupWindow
    // "0" selects brand grouping. Any other value selects category grouping, and only "1" also
    // shows the level filter.
    var type = ""
    lateinit var reserveId: String //载入预测单详情ID
    lateinit var orderType: String
    lateinit var ids: String
    // Sent with every request and stays empty until type is "1" or a level is picked.
    private var categoryLevel = ""
    // Backing list shared with the adapter; it is refilled in place so the adapter sees the new
    // rows.
    private val list = ArrayList<MetaAnalyseBean>()
    var categoryLinkedHashMap = LinkedHashMap<String, String>()
    // The arguments bundle must carry non-null "reserveId", "orderType", "ids" and "Type" strings;
    // the !! calls throw if the bundle or any key is missing.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        metaAnalysePresenter.attachView(this)

        arguments!!.apply {
            reserveId = getString("reserveId")!!
            orderType = getString("orderType")!!
            ids = getString("ids")!!

            type = getString("Type")!!

        }

    }

    // Refills the same map instance in insertion order, so the popup lists levels one to four
    // followed by the "-1" last level.
    private fun initCategoryLinkList(): LinkedHashMap<String, String> {
        categoryLinkedHashMap.clear()
        categoryLinkedHashMap["1"] = "一级"
        categoryLinkedHashMap["2"] = "二级"
        categoryLinkedHashMap["3"] = "三级"
        categoryLinkedHashMap["4"] = "四级"
        categoryLinkedHashMap["-1"] = "末级"
        return categoryLinkedHashMap
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_brand, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        meta_analyse_error_img_rl.visibility = View.GONE
        // Category mode starts at level "2", with the label and the popup selection kept in step.
        if (type == "1") {
            filter_cl.visibility = View.VISIBLE
            linkedHashMap = initCategoryLinkList()

            tv_sort_name.text = "二级"
            categoryLevel = "2"
            selectedPosition = 1
        } else {
            filter_cl.visibility = View.GONE
        }

        // popupWindow is assigned only here; the filter_cl click that shows it is reachable only
        // when filter_cl is visible.
        if (this::linkedHashMap.isInitialized) {
            popupWindow = initPreSortPopupWindow(activity, R.layout.popup_window_recyclerview, linkedHashMap.toList(),
                selectedPosition, object : PopupWindowClick {
                    override fun click(data: Pair<String, String>, bean: String, itemData: Any?) {
                        // Picking the label already shown does nothing unless the map has a single
                        // entry. Otherwise the label updates and a reload runs with the chosen
                        // key, such as "3".
                        if (tv_sort_name.text == bean.toString() && linkedHashMap.size != 1) {
                            return
                        }
                        tv_sort_name.text = bean.toString()
                        metaPreAnalyse(data.first)
                    }

                }, PopupWindow.OnDismissListener { content_bg.visibility = View.GONE })
        }

        val commonAdapter: CommonAdapter<MetaAnalyseBean> =
            object : CommonAdapter<MetaAnalyseBean>(activity, R.layout.recycler_item_meta_analyse, null, list) {
                override fun convert(holder: ViewHolder?, data: MetaAnalyseBean, position: Int) {
                    val textView: TextView? = holder?.getView<TextView>(R.id.item_brand_name)
                    textView?.visibility = View.VISIBLE
                    textView?.text = data.name
                    val item_progressBar: VelveVoCompletedView? = holder?.getView(R.id.item_progressBar)
                    // Progress text is cut at the first "%", so "45.5%" becomes "45.5". Values
                    // containing "-", such as "-3", leave the progress view unchanged.
                    var percent: String = data.percent
                    // Strip the percent sign and anything after it
                    if (percent.contains("%")) {
                        var i = percent.indexOf("%")
                        percent = percent.substring(0, i)
                    }
                    if (!(percent != null && percent!!.contains("-"))) item_progressBar!!.setProgressStr(percent!!)
                    if (holder != null) {
                        holder.setVisible(R.id.item_recycler_meta_analyse_code_rl, true)
                    }
                    if (holder != null) {
                        holder.setText(R.id.item_code, data.code)
                    }

                    if (holder != null) {
                        holder.setText(R.id.item_kind, data.productNum)
                    }
                    if (holder != null) {
                        holder.setText(R.id.item_num, data.distQty)
                    }
                    if (holder != null) {
                        holder.setText(
                            R.id.item_amount, activity!!.formatMoney((data.distAmount).toString())
                        )
                    }
                    if (holder != null) {
                        holder.setOnClickListener(R.id.item_more, View.OnClickListener {
                            val bundle = Bundle()
                            // An empty reserveId adds a blank reserveId plus orderType and ids and
                            // reports "BrandFragment". Otherwise brand mode reports
                            // "BrandFragment" and category mode reports "category".
                            val from = when {
                                reserveId.isEmpty() -> {
                                    bundle.putString("reserveId", "")
                                    bundle.putString("orderType", orderType)
                                    bundle.putString("ids", ids)
                                    "BrandFragment"
                                }
                                type == "0" -> "BrandFragment"
                                else -> "category"
                            }
                            bundle.putString("reserveId", reserveId)
                            bundle.putString("id", data.id)
                            bundle.putString("title", data.name)
                            bundle.putString("from", from)
                            jumpNewPage(activity, MetaAnalysisDetailActivity::class.java, bundle)
                        })
                    }
                }
            }
        // A one-column grid, spaced by SpaceGridLayoutDecoration.
        recycler.recyclerView.layoutManager = GridLayoutManager(activity, 1)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration())
        recycler.adapter = commonAdapter
        recycler.isEnabled = true
        // Pull-to-refresh reloads without a progress dialog and keeps the current categoryLevel,
        // because level defaults to "".
        recycler.setOnRefreshListener {
            metaPreAnalyse(isShowDialog = false)
        }
        recycler.networkFail.setOnReloadListener {
            metaPreAnalyse()
        }

        metaPreAnalyse()
        filter_cl.setOnClickListener {
            popupWindow.showAsDropDown(it, 0, 0)
            content_bg.visibility = View.VISIBLE
        }
    }

    // An empty level keeps the stored categoryLevel, and a non-empty one replaces it only in
    // category mode. For example, with type "1" and level "3", the request is sent as "category"
    // with level "3". Brand mode still sends whatever categoryLevel holds.
    private fun metaPreAnalyse(level: String = "", isShowDialog: Boolean = true) {
        val type1 = if (type == "0") {
            "brand"
        } else {
            if (level.isNotEmpty()) {
                categoryLevel = level
            }
            "category"
        }

        metaAnalysePresenter.metaPreAnalyse("http://appapi.example/reserve/summaryAnalysis/", reserveId, type1, categoryLevel, isShowDialog)
    }

    // Replaces all rows with the response and redraws the list.
    override fun metaAnalyseSuccess(data: List<MetaAnalyseBean>) {
        list.clear()
        list.addAll(data)
        recycler.notifyDataSetChanged()
    }

    // Shows the recycler's failure view; its reload listener calls metaPreAnalyse with the stored
    // level.
    override fun metaAnalyseFail() {
        super.metaAnalyseFail()
        recycler.failure(false)
    }

    // The detail callbacks only pass through to the MetaAnalyseView defaults.
    override fun metaAnalyseDetailSuccess(data1: PageDataBean<ProductBean>) {
        super.metaAnalyseDetailSuccess(data1)
    }

    override fun metaAnalyseDetailSuccess1(data1: List<ProductBean>) {
        super.metaAnalyseDetailSuccess1(data1)
    }

    override fun metaAnalyseDetailFail() {
        super.metaAnalyseDetailFail()
    }

    // Pairs with attachView in onAttach.
    override fun onDetach() {
        super.onDetach()
        metaAnalysePresenter.detachView()
    }

}
