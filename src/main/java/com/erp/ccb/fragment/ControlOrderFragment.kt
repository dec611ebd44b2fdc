/*
 * Shows one tab of brand entries as a list that starts with a single banner item, choosing between
 * two list widgets by the "BUNDLE_TYPE" argument. Type "0" uses the refresh-only `recyclers` fed
 * by BrandFirstList; every other type uses `recyclerView` with load-more and network reload, fed
 * by BrandOtherList with a status derived from the type. The presenter is attached in onAttach and
 * detached in onDetach, and its success callbacks land in brandOtherSuccess or
 * brandInfoListSuccess. Each callback first strips the brand rows left by the previous load, then
 * appends new ones, tracking them in `productType` and `map`, and updates the activity's tab
 * count.
 */
package com.erp.ccb.fragment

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
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.activity.home.ControlAreaActivity
import com.erp.ccb.activity.home.ControlRecyclerItemEntity
import com.erp.ccb.R
import kotlinx.android.synthetic.main.fragment_control_ap.*

class ControlOrderFragment : VelveVoFragment(),ControlApView {

    // Read from arguments in onActivityCreated; loadList, loadProduct and the callbacks read it,
    // so they must run after that point.
    private lateinit var orderType: String
    private lateinit var adapter: ControlRecyclerAdapter
    // Holds the banner at index 0, followed only by the brand rows of the latest successful load.
    private val list = arrayListOf<ControlRecyclerItemEntity>()
    // Only ever set back to 0, in loadList when a pull-to-refresh flagged isClickOther.
    private var pageIndex = 0
    // Set by pull-to-refresh and cleared again in brandOtherSuccess.
    private var isClickOther = false
    // Number of brand rows appended after the banner; clearPreProduct removes exactly this many
    // from the end.
    private var productType = 0
    // Maps a bean id to its list position. A non-empty map is what tells clearPreProduct there are
    // rows to remove; a duplicate id overwrites the earlier entry, but removal still counts by
    // productType.
    private val map = SimpleArrayMap<String, Int>()

    private val controlApPresenter = ControlApPresenter()
    private var status = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        controlApPresenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so no container layout params are applied to the root.
        return inflater.inflate(R.layout.fragment_control_ap,null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws if the arguments or the "BUNDLE_TYPE" string are missing.
        orderType = arguments!!.getString("BUNDLE_TYPE")!!
        // Adds the banner only while the list is empty, so it stays at position 0.
        if (list.isEmpty()) initList()
        adapter = ControlRecyclerAdapter(velveVoActivity, list,
                PUBLIC_IMAGE_LOADER,orderType)
        // Type "0" shows `recyclers` and hides `recyclerView`; every other type does the reverse.
        if (orderType == "0") {
            loadProduct()
            recyclers.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            val recyclerView = recyclers.recyclerView
            recyclerView.layoutManager = GridLayoutManager(activity, 1)
            recyclers.adapter = adapter
            recyclers.isEnabled = true
            recyclers.setOnRefreshListener { loadProduct(false) }

        }else {
            recyclers.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            // This local shadows the view property, which is why the lines below go through
            // `this.recyclerView`.
            val recyclerView = recyclerView.recyclerView
            recyclerView.layoutManager = GridLayoutManager(activity, 1)
            recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0f, false, false, false, false))
            // Load-more calls loadList(false) without setting isClickOther, so pageIndex is not
            // reset.
            this.recyclerView.setAdapter(adapter, LoadMoreWrapper.OnLoadMoreListener { loadList(false) })
            this.recyclerView.isEnabled = true
            this.recyclerView.setOnRefreshListener {
                isClickOther = true
                loadList(false)
            }
            this.recyclerView.networkFail.setOnReloadListener{loadList()}
            loadList()
        }
    }

    private fun initList(){
        list.add(ControlRecyclerItemEntity(0, R.mipmap.control_ap_bg, "首页轮播"))

    }

    // isShowDialog is passed straight to the presenter; refresh and load-more pass false.
    private fun loadList(isShowDialog:Boolean=true) {
        if (isClickOther){
            pageIndex=0
        }
        // Maps order type to request status: "1" gives "1", "2" gives "3", and any other value
        // (e.g. "3") gives "2".
        status = if (orderType == "1") {
            "1"
        }else if (orderType == "2"){
            "3"
        }else{
            "2"
        }
        // Always asks for page 0 with a page size of Int.MAX_VALUE, whatever pageIndex holds.
        controlApPresenter.BrandOtherList("http://appapi.shop.example/brandRestriction/list/",status, Int.MAX_VALUE, 0, isShowDialog)
    }

    private fun loadProduct(isShowDialog:Boolean=true){
        controlApPresenter.BrandFirstList("http://appapi.shop.example/product/supplier/brand/",isShowDialog)
    }

    override fun brandOtherSuccess(pageDataBean: PageDataBean<ProductBean>) {
        // Clearing first keeps repeated loads from stacking brand rows after the banner.
        clearPreProduct()
        isClickOther=false
        (activity as ControlAreaActivity).changeTabText(orderType,pageDataBean.dataCount.toInt())
        if (pageDataBean.list.size>0){
            for (i in 0 until pageDataBean.list.size){
                val mapBean = pageDataBean.list[i]
                list.add(ControlRecyclerItemEntity(1, name = "服务商品牌",any = mapBean))
                // Records the row's index just after it is added, e.g. the first brand sits at 1
                // behind the banner.
                map.put(mapBean.id,list.size-1)
                productType++
            }
        }
        recyclerView.notifyDataSetChanged()
    }

    override fun brandInfoListSuccess(userList: MutableList<ProductBean>?, supplierList: MutableList<ProductBean>?) {
        clearPreProduct()
        (activity as ControlAreaActivity).changeTabText(orderType,supplierList!!.size)
        val size = list.size
        (activity as ControlAreaActivity).changeTabText(orderType,supplierList.size)
        if (supplierList.isNotEmpty()) {
            for (i in 0 until supplierList.size){
                val mapBean = supplierList[i]
                list.add(ControlRecyclerItemEntity(1, name = "服务商品牌",any = mapBean))
                map.put(mapBean.id,list.size-1)
                productType++
            }
        }
        // Type "0" shows `recyclers`, so that widget is the one refreshed here.
        recyclers.notifyDataSetChanged()
    }

    // Removes the product items appended at the end of the list by the previous load
    private fun clearPreProduct(){
        if (map.size()>0){
            // E.g. with size 4 (banner plus 3 brands) and productType 3, start=1 and end=3;
            // indices 3, 2 and 1 are removed, leaving the banner.
            val start=list.size-productType
            val end=list.size-1
            var i = start
            var j = end
            while (i<=j){
                // Removing from the tail keeps the indices still to be removed valid.
                list.removeAt(j)
                j--
            }
            map.clear()
            productType=0
        }
    }

    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when(type){
            "NOTIFY_ADD_APPLY_JOIN"->{
                // Type "0" reloads via loadProduct and type "1" via loadList; other types ignore
                // the notification.
                if (orderType == "0") {
                    loadProduct(false)
                } else if (orderType == "1"){
                    loadList(false)
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        controlApPresenter.detachView()
    }
}
