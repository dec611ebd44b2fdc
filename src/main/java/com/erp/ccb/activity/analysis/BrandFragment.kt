/*
 * Shows one row per brand from a summary request and opens a detail screen from each row. Each row
 * has a name, code, product count, quantity, formatted amount and a percentage progress bar. The
 * order type and ids come from the fragment arguments in onAttach, where the presenter is also
 * attached, and the presenter is detached in onDetach. The request is sent in onActivityCreated.
 * The presenter answers through metaAnalyseSuccess, which fills the list the adapter already
 * holds, or through metaAnalyseFail, which shows the recycler's failure state, whose reload
 * repeats the same request.
 */
package com.erp.ccb.activity.analysis

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.velvevo.application.base.view.VelveVoCompletedView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.erp.ccb.MetaAnalyseBean
import com.velvevo.erp.ccb.MetaAnalysePresenter
import com.velvevo.erp.ccb.MetaAnalyseView
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.fragment_brand.*

/**
 * A simple [Fragment] subclass.
 *
 */
class BrandFragment : VelveVoFragment(), MetaAnalyseView {

    private val metaAnalysePresenter = MetaAnalysePresenter()
    private lateinit var orderType:String
    private lateinit var ids:String
    // Backing list handed to the adapter by reference, so rows added here appear after
    // notifyDataSetChanged.
    private val list = ArrayList<MetaAnalyseBean>()
    override fun onAttach(context: Context) {
        super.onAttach(context)
        metaAnalysePresenter.attachView(this)
        // Both arguments are asserted non-null, so a missing bundle or key throws when the
        // fragment attaches.
        orderType = arguments!!.getString(BUNDLE_MAA_ORDER_TYPE)!!
        ids = arguments!!.getString(BUNDLE_MAA_IDS)!!
    }

    // Inflated without a parent, so layout params declared on the layout's root are not taken from
    // the container.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_brand, null)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val adapter = object : CommonAdapter<MetaAnalyseBean>(activity, R.layout.recycler_item_meta_analyse, null, list) {
            override fun convert(holder: ViewHolder?, t: MetaAnalyseBean?, position: Int) {
                val brandName: TextView? = holder?.getView(R.id.item_brand_name)
                brandName?.visibility = View.VISIBLE
                brandName?.text = t!!.name
                val progressBar: VelveVoCompletedView? = holder?.getView(R.id.item_progressBar)
                // For example "45.5%" becomes "45.5", and any text after the sign is dropped too.
                var percent = t!!.percent
                // Strip the percent sign and anything after it
                if (percent.contains("%")) {
                    val i = percent.indexOf("%")
                    percent = percent.substring(0, i)
                }
                // Values containing a dash, such as "-3", are not passed to the progress bar.
                if (!percent.contains("-")) {
                    progressBar!!.setProgressStr(percent)
                }
                holder?.setText(R.id.item_code, t.code)
                holder?.setText(R.id.item_kind, t.productNum)
                holder?.setText(R.id.item_num, t.distQty)
                holder?.setText(R.id.item_amount, formatMoney(activity, "${t.distAmount}"))
                holder?.setOnClickListener(R.id.item_more, View.OnClickListener {
                    val bundle:Bundle = Bundle()
                    bundle.putString("reserveId","")
                    bundle.putString(BUNDLE_MAA_ORDER_TYPE,orderType)
                    bundle.putString(BUNDLE_MAA_IDS,ids)
                    // The detail screen receives the same order type and ids, plus this row's id
                    // and name.
                    bundle.putString("id",t.id)
                    bundle.putString("title",t.name)
                    bundle.putString("from", "BrandFragment")

                    activity.jumpNewPage(MetaAnalysisDetailActivity::class.java,bundle)
                })
            }
        }

        // A span count of one lays the rows out as a single column.
        recycler.recyclerView.layoutManager = GridLayoutManager(activity,1)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration())
        recycler.setAdapter(adapter)
        recycler.networkFail.setOnReloadListener {
            metaAnalysePresenter.metaAnalyse("http://appapi.ccb.example/summary/sum/", orderType, "brand", ids)
        }
        metaAnalysePresenter.metaAnalyse("http://appapi.ccb.example/summary/sum/",orderType,"brand",ids)
    }

    // Appends rather than replaces, so rows already shown are kept.
    override fun metaAnalyseSuccess(data: List<MetaAnalyseBean>) {
        list.addAll(data)
        recycler.notifyDataSetChanged()
    }

    override fun metaAnalyseFail() {
        super.metaAnalyseFail()
        recycler.failure(false)
    }



    override fun onDetach() {
        super.onDetach()
        metaAnalysePresenter.detachView()
    }

}
