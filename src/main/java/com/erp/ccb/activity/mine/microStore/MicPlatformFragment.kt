/*
 * Shows one tab's paged product grid, built from a shared list. Pages come from ProductPresenter
 * using the current search, category, property, brand, stock and sort conditions. Sort choices
 * come from a popup. Filter choices come from a drawer in the hosting MicPlatformProListActivity,
 * whose filter helper is read again after each successful load. isClickOther marks that the next
 * request must restart at the first page; refresh, sort and filter changes set it, and an arriving
 * page clears it. The host must be MicPlatformProListActivity, because several methods cast the
 * activity to it.
 */
package com.erp.ccb.activity.mine.microStore

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.collection.SimpleArrayMap
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createNetworkDialog
import com.erp.ccb.util.formatProductPrice
import com.erp.ccb.util.initSortPopupWindow
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.fragment_mic_platform.*

import kotlin.Pair

class MicPlatformFragment : VelveVoFragment(),ProductView {

    private lateinit var popupWindow: VelveVoPopupWindow

    private val productPresenter = ProductPresenter()
    /**
     * When true, loadList resets pageIndex to 0 so the request asks for page 1; productListSuccess
     * sets it back to false.
     */
    private var isClickOther = false
    /**
     * Last page number the server returned. Requests ask for pageIndex + 1, so 0 means the first
     * page, and after page 3 arrives a load-more asks for page 4.
     */
    private var pageIndex : Int = 0//页码
    /**
     * Maps productId to row position in list. It is rebuilt on page 1 and extended for appended
     * rows. A repeated productId keeps the later position.
     */
    private val map =  SimpleArrayMap<String, Int>()//产品映射
    private var productCondition = ""//搜索关键字
    private var productCategoryName = ""//分类名称
    private var productCategoryCode = ""//分类编码
    private var productPropertyName = ""//产品属性名称
    private var productPropertyId = ""//产品属性
    private var productBrandName = ""//品牌名称
    private var productBrandId = ""//产品品牌
    private var havingStock = "0"//有库存
    private var orderCondition = ""//排序条件
    private var orderConditionType = ""//正序反序
    /**
     * Copied from the host's filter state after each successful load; anyLoad reloads only while
     * it is true.
     */
    private var isFilter = false
    private var mDialog : Dialog? = null
    /**
     * Set once the views exist, so change() touches filter views only after onActivityCreated has
     * run.
     */
    private var isCheckFilter = false
    private val list = ArrayList<ProductBean>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching here lets the presenter call productListSuccess on this fragment.
        productPresenter.attachView(this)
    }


    //重置筛选界面并刷新筛选按钮颜色
    override fun change() {
        if (isCheckFilter){
                (activity as MicPlatformProListActivity).mFilterHelper.resetView()
            // Recolors the filter button after the drawer has been reset.
            checkFilterTextColor()
        }
    }

    //第一个页签延迟加载，其余直接加载
    override fun lazyLoad() {
        // arguments!! throws if the fragment has no arguments. Tab "0" loads after a 300 ms delay;
        // other tabs load at once.
        if (arguments!!.getString("platformFragmentItem") == "0") {
            Handler().postDelayed({loadList()}, 300L)
        } else {
            loadList()
        }
    }


    //选择了筛选条件时重新加载
     override fun anyLoad(){
        arguments!!.getString("platformFragmentItem")
        if (isFilter) {
            // Forces the reload to start again from page 1 with the new filter conditions.
            isClickOther = true
            loadList()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mic_platform, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mDialog = createNetworkDialog(activity)
        // From here on change() may reset the filter view and recolor the button.
        isCheckFilter = true
        initPopuwindow()
        initListener()
        //加载数据adapter
        val adapter = object : CommonAdapter<ProductBean>(activity, R.layout.recycler_item_platform_pro, PUBLIC_IMAGE_LOADER, list) {
            override fun convert(holder: ViewHolder?, bean: ProductBean?, position: Int) {
                holder!!.initImageData(R.id.product_icon, bean!!.imgUrl)
                val price = holder.getView<TextView>(R.id.price_tv)
                // Type "2" shows a min to max period price range; every other type shows a single
                // tax price.
                if (bean.productType == "2") {
                    formatProductPrice(price, bean.minPeriodPrice, bean.maxPeriodPrice)
                } else {
                    formatProductPrice(price, bean.taxPrice)
                }
            }
        }
        // A span count of 1 lays the grid out as a single column.
        recycler.recyclerView.layoutManager = GridLayoutManager(activity, 1)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration(itemLastLine = false, isLeft = false, isTop = false))
        recycler.setAdapter(adapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Load-more keeps pageIndex, so it fetches the next page, and passes false so no
                // dialog is shown.
                loadList(false)
            }
        })
        recycler.isEnabled = true
        recycler.setOnRefreshListener {//item
            // Pull-to-refresh restarts at page 1 without the blocking dialog.
            isClickOther = true
            loadList(false)
        }
        recycler.networkFail.setOnReloadListener(View.OnClickListener { loadList() })
        LogUtil_d("arguments", "==========arguments!!.getString(BUNDLE_DOA_ITEM):" + arguments!!.getString("platformFragmentItem"))
        // Tab "1" loads as soon as its views are ready; other tabs wait for lazyLoad.
        if (arguments!!.getString("platformFragmentItem") == "1") {
            loadList()
        }
    }

    //初始化监听者
    private fun initListener() {
        //点击排序，显示popuwindos
        tv_sort.setOnClickListener {
            // content_bg dims the content behind the popup; the dismiss listener hides it again.
            popupWindow.showAsDropDown(it, 0, 0)
            content_bg.visibility = View.VISIBLE
        }
        tv_sort_name.setOnClickListener {
            popupWindow.showAsDropDown(it, 0, 0)
            content_bg.visibility = View.VISIBLE
        }
        //点击筛选，显示筛选界面
        tv_filtrate.setOnClickListener {
            activity!!.findViewById<DrawerLayout>(R.id.layout_drawer).openDrawer(Gravity.END)
        }

    }

    //初始化popuwindos
    private fun initPopuwindow() {
        popupWindow =  initSortPopupWindow(activity,R.layout.popup_window_recyclerview,6,object: PopupWindowClick{
            override fun click(pair: Pair<String, String>, name: String, any: Any?) {
                //如果名称改变了则重新排序加载
                if (tv_sort_name.text != name) {
                    tv_sort_name.text = name
                    isClickOther = true
                    // pair.first is the sort field and pair.second the direction; both go
                    // unchanged into the next request.
                    orderCondition = pair.first
                    orderConditionType = pair.second
                    loadList(true)
                }
            }
        }, object: PopupWindow.OnDismissListener{
            override fun onDismiss() {
                content_bg.visibility = View.GONE
            }
        })
    }
    //获取产品列表
    fun loadList(isShowDialog: Boolean = true) {
        //重置页码
        if (isClickOther) {
            // pageIndex + 1 is then 1, and productListSuccess replaces the list instead of
            // appending.
            pageIndex = 0
        }
        //调用请求
       productPresenter.productList("http://api.shop.example/product/collectionProduct/",
                pageIndex + 1, productCondition = productCondition, productCategoryCode = productCategoryCode, productPropertyId = productPropertyId, productBrandId = productBrandId, orderCondition = orderCondition, orderConditionType = orderConditionType, havingStock = havingStock, isShowDialog = isShowDialog)
    }

    //获取产品列表请求成功
    override fun productListSuccess(pageDataBean: PageDataBean<ProductBean>) {
        // The page number from the server, not the requested one, decides whether rows are
        // replaced or appended.
        pageIndex = pageDataBean.pageIndex
        var itemCount = 0
        isClickOther = false
        // Page 1 clears list and map before filling them. Later pages append, and itemCount keeps
        // the old size so only the new rows get indexed. For example, with 20 rows and a page of
        // 20 more, positions 20 to 39 are added.
        if (pageIndex == 1) {
            list.clear()
            map.clear()
            list.addAll(pageDataBean.list)
            recycler.notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            itemCount = list.size
            list.addAll(pageDataBean.list)
            // Passing the old size and the page size lets the wrapper insert just the new range.
            recycler.notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, itemCount, pageDataBean.list.size)
        }
        for (index in itemCount until list.size) {
            //保存一个产品id和position
            map.put(list[index].productId, index)
        }
        //检查是否选择了筛选条件
        isFilter = (activity as MicPlatformProListActivity).mFilterHelper.filterState()
    }

        //选择或未选择筛选项均改变颜色，保证筛选做出过改变变部影响其它
    fun checkFilterTextColor(){
        // Red text and the selected icon mark active filter conditions; otherwise the default
        // color and icon are restored.
        if ((activity as MicPlatformProListActivity).mFilterHelper.filterState()){
            filtrate_tv.setTextColor(resources.getColor(R.color.colorRed))
            filtrate_iv.setImageResource(R.mipmap.pro_filter_selected)
        }else {
            filtrate_tv.setTextColor(resources.getColor(R.color.tv_text_3))
            filtrate_iv.setImageResource(R.mipmap.pro_filter)
        }
    }
}
