/*
 * Shows a list of grade-based analysis rows for one order type and set of ids, each with a grade
 * icon, a progress ring, counts and a formatted amount. Arguments are read and the presenter
 * attached on attach, the first request goes out once the activity is created, and the presenter
 * is detached on detach. Results come back through metaAnalyseSuccess, which appends to the list
 * the adapter was built with. On failure the recycler's failure call runs, and its reload listener
 * repeats the same request. Tapping a row's more button opens MetaAnalysisDetailActivity with that
 * row's id and name plus this fragment's orderType and ids.
 */
package com.erp.ccb.activity.analysis

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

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
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

class PropertyFragment : VelveVoFragment(), MetaAnalyseView {
    private val metaAnalysePresenter = MetaAnalysePresenter()
    /**
     * Backing list handed to the adapter when it is built; rows reach the screen by being added
     * here, followed by a notify on the recycler.
     */
    private val list = arrayListOf<MetaAnalyseBean>()

    private lateinit var orderType: String
    private lateinit var ids: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        metaAnalysePresenter.attachView(this)

        // Both arguments must be present: the !! makes a missing bundle or key throw here, before
        // any view is created.
        orderType = arguments!!.getString("orderType")!!
        ids = arguments!!.getString("ids")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_property, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val adapter = object : CommonAdapter<MetaAnalyseBean>(activity, R.layout.recycler_item_meta_analyse, null, list) {
            override fun convert(holder: ViewHolder?, t: MetaAnalyseBean?, position: Int) {
                // The icon is made visible on every bind. The checks below run in the order A, B,
                // C, D, so a name such as "AC" gets the A icon, and a name with none of these
                // letters gets the other icon.
                val proImg = holder?.getView(R.id.item_property_img) as ImageView?
                proImg?.visibility = View.VISIBLE
                // Icon chosen by the grade letter contained in the name
                if (t?.name!!.contains("A")) {
                    proImg?.setImageResource(R.drawable.item_recycler_meta_analyse_a)
                } else if (t.name.contains("B")) {
                    proImg?.setImageResource(R.drawable.item_recycler_meta_analyse_b)
                } else if (t.name.contains("C")) {
                    proImg?.setImageResource(R.drawable.item_recycler_meta_analyse_c)
                } else if (t.name.contains("D")) {
                    proImg?.setImageResource(R.drawable.item_recycler_meta_analyse_d)
                } else {
                    proImg?.setImageResource(R.drawable.item_recycler_meta_analyse_other)
                }

                val progress = holder?.getView(R.id.item_progressBar) as VelveVoCompletedView?
                var percent = t.percent
                // Cuts the text at the first percent sign, so "45.5%" becomes "45.5" and "12%x"
                // becomes "12". Text without a sign is passed on unchanged.
                if (percent.contains("%")) {
                    val index = percent.indexOf("%")
                    percent = percent.substring(0, index)
                }
                // A value containing "-" shows as zero progress for this row.
                if (!percent.contains("-"))
                    progress!!.setProgressStr(percent)
                else
                    progress!!.setProgressStr("0")

                holder?.setText(R.id.item_code, t.code)
                holder?.setText(R.id.item_kind, t.productNum)
                holder?.setText(R.id.item_num, t.distQty)
                val strAmount = formatMoney(activity, t.distAmount.toString())
                holder?.setText(R.id.item_amount, strAmount)
                holder?.setOnClickListener(R.id.item_more, View.OnClickListener {
                    val bundle = Bundle()
                    // reserveId is always sent empty from this screen, and "from" names this
                    // fragment as the caller.
                    bundle.putString("reserveId", "")
                    bundle.putString("orderType", orderType)
                    bundle.putString("ids", ids)
                    bundle.putString("id", t.id)
                    bundle.putString("title", t.name)
                    bundle.putString("from", "PropertyFragment")
                    jumpNewPage(activity as Context, MetaAnalysisDetailActivity::class.java, bundle)
                })
            }
        }

        val recycler = requireView().findViewById<VelveVoRecyclerView>(R.id.recycler1)
        // A grid with one column, so rows stack as a single vertical list.
        recycler.recyclerView.layoutManager = GridLayoutManager(activity, 1)
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler1).recyclerView.addItemDecoration(SpaceGridLayoutDecoration())
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler1).adapter = adapter

        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler1).networkFail.setOnReloadListener(View.OnClickListener {
            metaAnalysePresenter.metaAnalyse("http://api.shop.example/summary/sum/", orderType, "property",ids)
        })
        // Emptied before the first request, so rows left from an earlier run of this method are
        // not shown twice.
        list.clear()
        metaAnalysePresenter.metaAnalyse("http://api.shop.example/summary/sum/", orderType, "property",ids)
    }

    override fun metaAnalyseSuccess(data: List<MetaAnalyseBean>) {
        // Appends rather than replaces. The only clear is the one before the initial request in
        // onActivityCreated.
        list.addAll(data)
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler1).notifyDataSetChanged()
    }

    override fun metaAnalyseFail() {
        super.metaAnalyseFail()
        // Passes false to the recycler's failure call. The reload listener set on networkFail in
        // onActivityCreated is what repeats the request.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler1).failure(false)
    }

    override fun onDetach() {
        super.onDetach()
        // Counterpart of attachView in onAttach.
        metaAnalysePresenter.detachView()
    }
}
