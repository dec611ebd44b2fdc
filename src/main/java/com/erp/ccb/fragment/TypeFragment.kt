/*
 * Drives a two-pane category screen: a left list of top-level categories and a right three-column
 * grid of sub-categories and brands. lazyLoad or the retry button asks ProductPresenter for root
 * categories, and proCategorySuccess fills categoryList with a synthetic first entry and then
 * calls clickRecommened. Tapping a left row re-flags every entry for selection and corner shapes,
 * then rebuilds the shared right-hand list from cached lists or fresh requests through
 * refreshCategory and refreshBrand. The presenter is attached in onAttach and both adapters are
 * set in onActivityCreated, which must happen before any callback calls notifyDataSetChanged.
 */
package com.erp.ccb.fragment

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.BrandBean
import com.velvevo.erp.ccb.CategoryBean
import com.velvevo.erp.ccb.ProCategoryBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.statusHeight
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.putSharedPreString
import com.erp.ccb.activity.home.SearchActivity
import com.erp.ccb.activity.msg.MsgActivity
import com.erp.ccb.util.checkTimeIsUp
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.fragment_main_type.*

//分类边栏 标题
const val TYPE_VIEW_TYPE_HEAD = 0
//分类边栏 内容
const val TYPE_VIEW_TYPE_RECYCLER = 1
//右侧 品牌栏
const val TYPE_VIEW_TYPE_BRAND = 2
/**
 * Preference key for the first left entry's title; the calls below pass the same text as a
 * literal.
 */
const val SP_TYPE_CATEGORY_PAGENAME = "categoryPageName"

/**
 * 分类页面
 */
class TypeFragment : VelveVoFragment(), ProductView {
    /**
     * Set only in onActivityCreated within this class.
     */
    var isInitViewCompleted = false
    //触发lazyLoad()方法时Activity是否触发了onActivityCreated方法
    private val productPresenter = ProductPresenter()
    /**
     * Left column data, shared with its adapter, so changes here plus notifyDataSetChanged redraw
     * it; index 0 is always the synthetic hot/recommended entry once proCategorySuccess has run.
     */
    private val categoryList = mutableListOf<ProCategoryBean>()
    /**
     * Assigned in initRightRecyclerView; the span lookup reads it on every layout pass.
     */
    private lateinit var rightAdapter: RightRecyclerAdapter
    /**
     * Right grid rows in display order: category header (type 0), category cells (type 1), brand
     * header (type 0), then brand cells or one placeholder (type 2).
     */
    private var list = arrayListOf<CategaryRecyclerItemEntity>()
    /**
     * An empty parentId marks a root request, the only kind proCategorySuccess turns into the left
     * list.
     */
    override fun lazyLoad() {
        productPresenter.proCategory("http://api.shop.example/tree/productCategory/","",true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attached before any request is made, so presenter callbacks have a view to report to.
        productPresenter.attachView(this)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main_type, null)
        // On Lollipop and later the toolbar is pushed down by the status bar height; the inner
        // view shadows the outer one, so the inflated root is still what gets returned.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val view = view.findViewById<ConstraintLayout>(R.id.toolbar_layout)
            val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = statusHeight
        }
        return view
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Adapters are built here, before any network callback touches recycler_left or
        // recycler_right.
        isInitViewCompleted = true
        initLeftRecyclerView()
        initRightRecyclerView()
        home_search.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                jumpNewPage(activity, SearchActivity::class.java)
            }
        })

        msg_img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                jumpNewPage(activity, MsgActivity::class.java)
            }

        })
        // Retry repeats the same root request as lazyLoad.
        network_fail.setOnReloadListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                productPresenter.proCategory("http://api.shop.example/tree/productCategory/","",true)
            }

        })
    }

    private fun initRightRecyclerView() {
        rightAdapter = RightRecyclerAdapter(velveVoActivity,list,PUBLIC_IMAGE_LOADER)
        // Headers take all 3 spans and other rows take 1: a header followed by 4 categories lays
        // out as one full row, a row of 3, then a row of 1.
        val gridLayoutManager = GridLayoutManager(context,3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 标题占满一行，其余每行3个
                return if (rightAdapter.getItemViewType(position) == 0) 3 else 1
            }
        }
        recycler_right.recyclerView.isVerticalScrollBarEnabled = false
        recycler_right.recyclerView.layoutManager = gridLayoutManager
        recycler_right.isShowReturnTop = false
        recycler_right.adapter = rightAdapter
    }


    /**
     * Left list adapter; its click handler decides what the right grid shows.
     */
    private fun initLeftRecyclerView() {
        val exListAdapter =
                object : CommonAdapter<ProCategoryBean>(activity,
                        R.layout.exlist_item_category_parent,PUBLIC_IMAGE_LOADER, categoryList) {
                    override fun convert(holder: ViewHolder, t: ProCategoryBean, position: Int) {
                        val layout = holder.getView<ConstraintLayout>(R.id.item_layout)
                        val indicator = holder.getView<TextView>(R.id.category_indicator)
                        val name = holder.getView<TextView>(R.id.category_name)
                        holder.setText(R.id.category_name,t.name)
                        // The default background is set first because rows are recycled, so a
                        // previously selected row's white background would otherwise remain.
                        layout.setBackgroundResource(R.drawable.shape_corner0_solid_f5f5f5)
                        if (t.isClick){
                            indicator.visibility = View.VISIBLE
                            name.setTextColor(Color.parseColor("#E61E10"))
                            layout.setBackgroundResource(R.drawable.shape_corner0_solid_white)
                        }else{
                            indicator.visibility = View.INVISIBLE
                            name.setTextColor(Color.parseColor("#333333"))
                            // Rounded corners go only on unselected rows next to the selected one:
                            // the row above gets bottom-right, the row below gets top-right.
                            if (t.isShowTopRight){
                                layout.setBackgroundResource(R.drawable.shape_corner10_top_right_f5f5f5)
                            }else if (t.isShowBottomRight){
                                layout.setBackgroundResource(R.drawable.shape_corner10_bottom_right_f5f5f5)
                            }
                        }
                        holder.setItemOnClickListener(object :View.OnClickListener{
                            override fun onClick(p0: View?) {
                                // Tapping position 2 clears every flag, then gives index 1 the
                                // bottom-right corner and index 3 the top-right; tapping position
                                // 0 flags only index 1.
                                var index = 0
                                categoryList.forEach {
                                    it.isClick = false
                                    it.isShowBottomRight = false
                                    it.isShowTopRight = false
                                    if (index == position -1){
                                        it.isShowBottomRight = true
                                    }else if (index == position + 1){
                                        it.isShowTopRight = true
                                    }
                                    index += 1
                                }
                                t.isClick = true
                                notifyDataSetChanged()
                                // The right list is emptied so the refresh calls below rebuild it
                                // from scratch and add the brand header themselves.
                                recycler_right.recyclerView.scrollToPosition(0)
                                list.clear()
                                // Position 0 is the synthetic entry; its cached lists are reused
                                // only when both are non-empty, otherwise they are fetched again.
                                if (position == 0){
                                    // 热门
                                    if (!t.categoryList.isNullOrEmpty() && !t.brandList.isNullOrEmpty()) {
                                        refreshCategory(false, "","热门分类",if (!checkTimeIsUp())"热门品牌" else "推荐品牌",t.categoryList!!)
                                        refreshBrand("", "", if (checkTimeIsUp())"推荐品牌" else "热门品牌",t.brandList!!)
                                    } else {
                                        clickRecommened()
                                    }
                                }else{
                                    // Other entries reuse cached lists when both are non-null,
                                    // even if empty; otherwise both are fetched and cached on
                                    // success.
                                    if (t.categoryList != null && t.brandList != null) {
                                        refreshCategory(true,t.code,categoryArrayList = t.categoryList!!)
                                        refreshBrand(t.code,t.name,brandList = t.brandList!!)
                                    } else {
                                        // The two requests may complete in either order.
                                        // Categories first: header, cells, brand header and
                                        // placeholder are added, then refreshBrand swaps the
                                        // placeholder for brands. Brands first: refreshBrand adds
                                        // the brand header and brands, then refreshCategory
                                        // inserts its rows at index 0, so the category section
                                        // still comes first.
                                        productPresenter.proCategory2("http://api.shop.example/product/category",true,t.id,success = {
                                            t.categoryList = it
                                            refreshCategory(true,t.code,categoryArrayList = it)
                                        })
                                        productPresenter.proBrand2("http://api.shop.example/product/brand",false,t.code,success =  {
                                            t.brandList = it
                                            refreshBrand(t.code, t.name, brandList = it)
                                        })
                                    }
                                }
                            }

                        })
                    }

                }
        recycler_left.recyclerView.layoutManager = LinearLayoutManager(activity)
        recycler_left.recyclerView.addItemDecoration(LineLinearLayoutDecoration(0f,0f,false,R.color.transparent))
        recycler_left.isShowReturnTop = false
        recycler_left.adapter = exListAdapter
    }

    /**
     * categoryList is cleared before the null check, so a null result leaves the left list empty.
     */
    override fun proCategorySuccess(beanList: MutableList<ProCategoryBean>?, parentId: String) {
        categoryList.clear()
        if(beanList == null){
            return
        }
        if (recycler_left.visibility == View.GONE){
            recycler_left.visibility = View.VISIBLE
        }
        if (network_fail.visibility == View.VISIBLE){
            network_fail.visibility = View.GONE
        }
        // Only root responses rebuild the left list; the first entry takes its stored title,
        // defaulting to 全部.
        if (parentId == ""){
            val categoryPageName = getSharedPreString("categoryPageName","全部")
            categoryList.add(ProCategoryBean(true,"","",categoryPageName,true,emptyList(),emptyList()))
            // The size check guards categoryList[1]; row 1 gets the top-right corner because row 0
            // starts selected.
            if (beanList.size >0){
                categoryList.addAll(beanList)
                categoryList[1].isShowTopRight = true
                categoryList[0].isClick = true
            }
            recycler_left.notifyDataSetChanged()
            // Loads the right grid for the selected first entry.
            clickRecommened()
        }
    }

    /**
     *     点击推荐 或 热门
     */
    private fun clickRecommened() {
        // The category callback stores and shows 热门分类 while checkTimeIsUp is false, otherwise the
        // server's page name, and caches the categories on entry 0; the brand callback caches
        // brands on entry 0. Both read categoryList[0], which proCategorySuccess adds before
        // calling this.
        productPresenter.proRecommendedCategory("http://api.shop.example/product/categoryPage",true,success ={
            categoryPageName,categoryArrayList ->
            putSharedPreString("categoryPageName",if (!checkTimeIsUp())"热门分类" else categoryPageName)
            categoryList[0].name = if (!checkTimeIsUp())"热门分类" else categoryPageName
            categoryList[0].categoryList = categoryArrayList
            recycler_left.notifyDataSetChanged()
            refreshCategory(false,"","热门分类",if (!checkTimeIsUp())"热门品牌" else "推荐品牌",categoryArrayList)
        })
        productPresenter.proRecommendedBrand("http://api.shop.example/product/brandPage/", false,success = {
            brandList ->
            categoryList[0].brandList = brandList
            refreshBrand("", "",if (!checkTimeIsUp())"热门品牌" else "推荐品牌", brandList)
        })
    }

    /**
     * Empties the right grid and shows the retry view; the left list is left as it was.
     */
    override fun proCategorySuccessError() {
        list.clear()
        recycler_right.notifyDataSetChanged()
        network_fail.visibility = View.VISIBLE
    }

    override fun proCategoryFail() {
        list.clear()
        recycler_right.notifyDataSetChanged()
        network_fail.visibility = View.VISIBLE
    }



    /**
     * With categories [A, B], isShowAll true and an empty list: [H], then [H, A, B] with code
     * "A,B,", then 全部 at index 1 gives [H, 全部, A, B], then brand header and placeholder are
     * appended. Inserting from index 0 keeps categories above any brand rows already present.
     */
    private fun refreshCategory(isShowAll: Boolean,parentCode: String,categoryName:String = "分类",brandName: String = "品牌",categoryArrayList: List<CategoryBean>) {
        if (categoryArrayList.isEmpty()){
            return
        }
        val isEmpty = list.isEmpty()
        list.add(0,CategaryRecyclerItemEntity(0, name = categoryName))
        var index = 1
        val code = StringBuilder()
        categoryArrayList.forEach {
            list.add(index++,
            CategaryRecyclerItemEntity(1,any = it)
            )
            code.append(it.code)
            code.append(",")
        }
        if (isShowAll){
            list.add(1, CategaryRecyclerItemEntity(1,any = CategoryBean(true,null,code.toString(),"",parentCode,false,"全部")))
        }
        // The brand header and placeholder are added only when the grid started empty, so the
        // brand section appears once.
        if (isEmpty){
            brandHeader(brandName)
            brandPlaceholder()
        }
        recycler_right.notifyDataSetChanged()
    }

    /**
     * An empty brandList returns early and leaves any placeholder in place; brandName is used only
     * when the grid is empty.
     */
    private fun refreshBrand(categoryCode: String, categoryName:String, brandName: String = "品牌",brandList: List<BrandBean>) {
        if (brandList.isEmpty()){
            return
        }
        if (list.size >0){
            // Drops the last row, which in the flows above is the placeholder added by
            // refreshCategory.
            list.removeAt(list.lastIndex)
        }else{
            brandHeader(brandName)
        }
        brandList.forEach {
            // Stamps the category onto each brand bean; these are the same objects cached in the
            // entry's brandList.
            it.categoryCode = categoryCode
            it.categoryName = categoryName
            list.add(CategaryRecyclerItemEntity(2,any = it))
        }
        recycler_right.notifyDataSetChanged()
    }

    private fun brandHeader(name: String) {
        list.add(CategaryRecyclerItemEntity(0,name = name))
    }

    private fun brandPlaceholder() {
        list.add(CategaryRecyclerItemEntity(2,any = BrandBean("","","","","","","","")))
    }

    override fun receive(type: String, any: Any?) {
        super.receive(type, any)
        when(type){
            "change_store" -> {
                // A store change empties both lists and reloads the root categories.
                categoryList.clear()
                recycler_left.notifyDataSetChanged()
                list.clear()
                productPresenter.proCategory("http://api.shop.example/tree/productCategory/","",false)
            }
        }
    }
    fun changeMsgCount(count:Int){
        // Counts above 99 show as 99+, so 150 reads "99+"; zero or negative hides the badge.
        if (count > 0) {
            tv_unread_num.visibility = View.VISIBLE
            if (count > 99) {
                tv_unread_num.text = "99+"
            } else {
                tv_unread_num.text = count.toString()
            }
        } else {
            tv_unread_num.visibility = View.GONE
        }
    }
}
