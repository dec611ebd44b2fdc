/*
 * Shows a one-column, pull-to-refresh list of analysis rows for one reserve. Each row shows a
 * category image or brand name, a progress bar, some figures and a link to a detail screen. The
 * presenter is attached in onAttach, where the arguments are also read, and it is detached in
 * onDetach. onActivityCreated builds the adapter over the shared list, makes refresh and reload
 * send the same presenter request, and starts the first load. The presenter answers through
 * metaAnalyseSuccess, which replaces the list contents and redraws, or through metaAnalyseFail,
 * which puts the recycler into its failure state.
 */
package com.erp.ccb.activity.mine.preManager

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvevo.application.base.view.VelveVoCompletedView
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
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
import com.belteno.ccb.R

class PropertyFragment1 : VelveVoFragment(), MetaAnalyseView {

    /**
     * reserveId goes with every presenter request and is passed on to the detail screen; orderType
     * and ids are read from the arguments but not used anywhere else in this class.
     */
    private lateinit var reserveId: String
    private val metaAnalysePresenter = MetaAnalysePresenter()
    /**
     * The list given to the adapter; it is refilled in place, so the adapter keeps reading the
     * same object.
     */
    private val list = ArrayList<MetaAnalyseBean>()
    private lateinit var orderType: String
    private lateinit var ids: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        metaAnalysePresenter.attachView(this)
        // All three argument keys must be present: the double-bang asserts throw if the arguments
        // or any key are missing, so whoever creates this fragment has to supply all three
        // strings.
        reserveId = arguments!!.getString("reserveId")!!
        orderType = arguments!!.getString("orderType")!!
        ids = arguments!!.getString("ids")!!


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so layout params from container are not applied to the root
        // view.
        return inflater.inflate(R.layout.fragment_property, null)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // The error image container starts hidden.
        requireView().findViewById<RelativeLayout>(R.id.meta_analyse_error_img_rl).visibility = View.GONE
        val adapter = object : CommonAdapter<MetaAnalyseBean>(
            activity,
            R.layout.recycler_item_meta_analyse, null, list
        ) {
            // A name in the fixed set of five gets its matching drawable, and the brand text is
            // hidden; any other name is shown as text, and the image is hidden. ViewHolders are
            // recycled, so each branch sets both visibilities.
            override fun convert(holder: ViewHolder?, t: MetaAnalyseBean?, position: Int) {
                val itemImg = holder?.getView<ImageView>(R.id.item_property_img)
                if (t?.name!!.equals("A品") || t.name.equals("B品") || t.name.equals("C品") || t.name.equals("D品") || t.name.equals(
                        "其他"
                    )
                ) {
                    holder?.setVisible(R.id.item_property_img, true)
                    holder?.setVisible(R.id.item_brand_name, false)
                    when {
                        t.name.equals("A品") -> itemImg?.setImageResource(R.drawable.item_recycler_meta_analyse_a)
                        t.name.equals("B品") -> itemImg?.setImageResource(R.drawable.item_recycler_meta_analyse_b)
                        t.name.equals("C品") -> itemImg?.setImageResource(R.drawable.item_recycler_meta_analyse_c)
                        t.name.equals("D品") -> itemImg?.setImageResource(R.drawable.item_recycler_meta_analyse_d)
                        t.name.equals("其他") -> itemImg?.setImageResource(R.drawable.item_recycler_meta_analyse_other)
                        else -> itemImg?.setImageResource(R.drawable.item_recycler_meta_analyse_other)
                    }
                } else {
                    holder?.setVisible(R.id.item_property_img, false)
                    holder?.setVisible(R.id.item_brand_name, true)
                    holder?.setText(R.id.item_brand_name, t.name)

                }
                val itemProgress = holder?.getView<VelveVoCompletedView>(R.id.item_progressBar)
                // The percent text is cut at the first "%": "45.5%" becomes "45.5" and "12%abc"
                // becomes "12". Text without "%" is used as it is. A null percent throws.
                var percent = t.percent
                if (percent!!.contains("%")) {
                    val index = percent.indexOf("%")
                    percent = percent.substring(0, index)
                }

                // A value containing "-" is not passed to setProgressStr; the bar in this holder
                // is shown empty for that row instead.
                if (!percent.contains("-")) {
                    itemProgress!!.setProgressStr(percent)
                } else {
                    itemProgress!!.setProgressStr("0")
                }
                // These fields are shown as they come; distAmount is turned into a string first
                // and then formatted by formatMoney with the activity context.
                holder?.setText(R.id.item_code, t.code)
                holder?.setText(R.id.item_kind, t.productNum)
                holder?.setText(R.id.item_num, t.distQty)
                holder?.setText(R.id.item_amount, formatMoney(activity, t.distAmount.toString()))

                // Tapping the more view opens the detail activity with reserveId, this row's id,
                // its name as the title, and a from marker.
                holder?.setOnClickListener(R.id.item_more, View.OnClickListener {
                    val bundle = Bundle()
                    bundle.putString("reserveId", reserveId)
                    bundle.putString("id", t.id)
                    bundle.putString("title", t.name)
                    bundle.putString("from", "PropertyFragment")
                    jumpNewPage(activity, MetaAnalysisDetailActivity::class.java, bundle)
                })

            }
        }

        // A grid with a single column, so the rows stack like a vertical list.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView
            .layoutManager = GridLayoutManager(activity, 1)//设置布局管理器

        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView
            .addItemDecoration(SpaceGridLayoutDecoration())

        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(adapter)

        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).setEnabled(true)
        // Pull-to-refresh requests the same property analysis without the progress dialog; the
        // network-fail reload and the first load use the default dialog setting.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener() {
            metaAnalysePresenter.metaPreAnalyse(
                "http://api.shop.example/reserve/summaryAnalysis/",
                reserveId,
                "property",
                isShowDialog = false
            )
        })

        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener(View.OnClickListener {
            metaAnalysePresenter.metaPreAnalyse(
                "http://api.shop.example/reserve/summaryAnalysis/",
                reserveId,
                "property"
            )
        })

        // The first load runs only after the adapter and listeners are in place, so the result
        // callback finds them ready.
        metaAnalysePresenter.metaPreAnalyse("http://api.shop.example/reserve/summaryAnalysis/", reserveId, "property")

    }

    override fun metaAnalyseSuccess(data: MutableList<MetaAnalyseBean>) {
        // Clearing and then adding replaces the rows instead of appending to them; an empty result
        // leaves an empty list.
        list.clear()
        list.addAll(data)
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
    }

    override fun metaAnalyseFail() {
        super.metaAnalyseFail()
        // Puts the recycler into failure mode with false; the reload listener set on networkFail
        // repeats the request when it is triggered.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).failure(false)

    }

    /**
     * This override and the next two only forward to the interface's default methods.
     */
    override fun metaAnalyseDetailSuccess(pageDataBean: PageDataBean<ProductBean>) {
        super.metaAnalyseDetailSuccess(pageDataBean)
    }

    override fun metaAnalyseDetailFail() {
        super.metaAnalyseDetailFail()
    }

    override fun metaAnalyseDetailSuccess1(pageDataBean: MutableList<ProductBean>) {
        super.metaAnalyseDetailSuccess1(pageDataBean)
    }

    override fun onDetach() {
        super.onDetach()
        // Detaching here pairs with attachView in onAttach.
        metaAnalysePresenter.detachView()
    }

}
