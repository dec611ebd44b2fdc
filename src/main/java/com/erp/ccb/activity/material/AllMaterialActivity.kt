/*
 * Shows a paged list of materials filtered by tag tabs, with an optional keyword search. Tags come
 * from the presenter; each one becomes a tab, and a grid panel lists the same tags so that tapping
 * one selects the matching tab. Every tab change goes through selectTab, which either restores
 * rows from a per-tag cache or calls loadData. loadData requests the next page and appends the
 * results to mList, which the adapter shows, and also to either that tag's cache or the single
 * search state. Search results are not cached per tag, so changing tab during a search reloads
 * from page one.
 */
package com.erp.ccb.activity.material

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.SimpleArrayMap
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.MaterialPresenter
import com.velvevo.erp.ccb.MaterialTagBean
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.openKeyboard
import com.erp.ccb.base.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.belteno.ccb.R

class AllMaterialActivity : BaseActivity(), View.OnClickListener, TabLayout.OnTabSelectedListener {

    private val mMaterialPresenter:MaterialPresenter = MaterialPresenter()
    /**
     * Tabs in the same order as mTagList, so one grid position indexes both lists.
     */
    val mTabList = ArrayList<TabLayout.Tab>()
    /**
     * Tags shown in the tab bar and the grid; isSelect marks the one highlighted in the grid.
     */
    val mTagList = ArrayList<MaterialTagBean>()
    /**
     * Rows given to MaterialRecyclerAdapter; this list is only cleared and refilled in place,
     * never reassigned.
     */
    private val mList = ArrayList<MaterialRecyclerItemEntity>()
    /**
     * Rows and page counters for browsing without a search, keyed by tag id; an entry grows as
     * pages are appended, and no code here removes one.
     */
    private val mCacheMap = SimpleArrayMap<String, MaterialCache>()
    /**
     * The last search string that got a response, with its page counters and rows; value keeps its
     * old text until loadData's result callback commits the new one.
     */
    private val mSearchMaterial = SearchMaterial()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_material)
        mMaterialPresenter.attachView(this)
        changeStatusBar(resources.getColor(R.color.blue_1))
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.toolbar_search_img).setOnClickListener(this)
        findViewById<TextView>(R.id.toolbar_search_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.toolbar_search_confirm).setOnClickListener(this)
        findViewById<View>(R.id.mask).setOnClickListener(this)
        // Enter commits the search only on key down, returning true to consume it; the matching
        // key up returns false, so it does not search a second time.
        findViewById<VelveVoEditText>(R.id.toolbar_search).editText.setOnKeyListener(object :View.OnKeyListener {
            override fun onKey(view: View, i: Int, event: KeyEvent?): Boolean {
                if (i == KeyEvent.KEYCODE_ENTER) {
                    if (event!!.action == KeyEvent.ACTION_DOWN) {
                        LogUtil_d("EditTextUtil","OnKeyListener")
                        findViewById<VelveVoEditText>(R.id.toolbar_search).editText.hideKeyboard()
                        search()
                        return true
                    }
                }
                return false
            }
        })
        // Checked means the tag panel is closed: checked hides the group and grid, unchecked shows
        // them; the grid click and the mask set it checked when they close the panel.
        findViewById<VelveVoImageState>(R.id.tag_open).setListener(object :VelveVoImageState.OnCheckedChangeListener{
            override fun onCheckedChanged(z: Boolean) {
                if(z){
                    findViewById<Group>(R.id.group_tag).visibility = View.GONE
                    findViewById<GridView>(R.id.tag_grid).visibility = View.GONE
                }else{
                    findViewById<Group>(R.id.group_tag).visibility = View.VISIBLE
                    findViewById<GridView>(R.id.tag_grid).visibility = View.VISIBLE
                }
            }
        })
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(
                MaterialRecyclerAdapter(this,mList),
                object :LoadMoreWrapper.OnLoadMoreListener{
                    // Fetches the next page for whichever tab is selected, without a dialog; the
                    // search argument defaults to the current edit text, so paging continues a
                    // search while one is typed.
                    override fun onLoadMoreRequested() {
                        val tab = findViewById<TabLayout>(R.id.tab).getTabAt(findViewById<TabLayout>(R.id.tab).selectedTabPosition)!!
                        val materialTag = tab.tag as MaterialTagBean
                        loadData(materialTag.id,isShowDialog = false)
                    }
                })
        // A fixed leading tag is put in front of the fetched tags before the tabs are built, so
        // even an empty fetch yields one tab.
        mMaterialPresenter.getMaterialTagList { tagList ->
            mTagList.add(MaterialTagBean(true,"","","","全部",0))
            mTagList.addAll(tagList)
            for((i,tag) in mTagList.withIndex()){
                val tab = findViewById<TabLayout>(R.id.tab).newTab()
                tab.tag = tag
                tab.text = tag.name
                findViewById<TabLayout>(R.id.tab).addTab(tab)
                mTabList.add(tab)
                // Only the first tab loads here: addTab selects the first added tab before the
                // listener is registered, so onTabSelected does not fire for it.
                if(i == 0){
                    loadData(tag.id)
                }
                // On the last tag the bar and its controls are shown and the listener is attached;
                // with a single tag, this and the first-tag branch run on the same pass.
                if(i == mTagList.lastIndex){
                    findViewById<TabLayout>(R.id.tab).visibility = View.VISIBLE
                    findViewById<VelveVoImageState>(R.id.tag_open).visibility = View.VISIBLE
                    findViewById<View>(R.id.line).visibility = View.VISIBLE
                    findViewById<TabLayout>(R.id.tab).addOnTabSelectedListener(this)
                    findViewById<GridView>(R.id.tag_grid).adapter = object : BaseAdapter() {
                        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                            // Rows are built in code and reused through convertView; the TextView
                            // is found again by its view tag "tag".
                            val convertView = convertView ?: LinearLayout(this@AllMaterialActivity).apply {
                                addView(TextView(this@AllMaterialActivity).apply {
                                    this.tag = "tag"
                                    setSingleLine(true)
                                    ellipsize = TextUtils.TruncateAt.END
                                    gravity = Gravity.BOTTOM
                                    textSize = 14.toFloat()
                                },LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dip2px(30f)))
                            }
                            convertView.findViewWithTag<TextView>("tag").run {
                                text = mTagList[position].name
                                if(mTagList[position].isSelect){
                                    setTextColor(resources.getColor(R.color.blue_1))
                                }else{
                                    setTextColor(Color.parseColor("#666666"))
                                }
                            }
                            // The listener is set again on every bind, so a recycled row always
                            // acts for its current position. Selecting the tab at that index fires
                            // onTabSelected and reloads through selectTab; tapping the tag that is
                            // already selected only reaches onTabReselected, which does nothing.
                            convertView.setOnClickListener {
                                if(mTabList.isNotEmpty()){
                                    findViewById<Group>(R.id.group_tag).visibility = View.GONE
                                    findViewById<GridView>(R.id.tag_grid).visibility = View.GONE
                                    findViewById<VelveVoImageState>(R.id.tag_open).setCheck(isChecked = true)
                                    mTabList[position].select()
                                }
                            }
                            return convertView
                        }

                        override fun getItem(position: Int): Any = mTagList[position]

                        override fun getItemId(position: Int) = position.toLong()

                        override fun getCount(): Int = mTagList.size
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_back -> {
                clickBack()
            }
            R.id.toolbar_search_confirm -> {
                search()
            }
            // Cancel closes the search bar and resets the search state, then reselects the current
            // tab. The edit text is emptied first because loadData's default search reads it;
            // selectTab then sees an empty value and restores from the cache or loads page one.
            R.id.toolbar_search_cancel -> {
                findViewById<Group>(R.id.group_search).visibility = View.GONE
                findViewById<ImageView>(R.id.toolbar_title_img).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_search_img).visibility = View.VISIBLE
                findViewById<VelveVoEditText>(R.id.toolbar_search).editText.setText("")
                mSearchMaterial.value = ""
                mSearchMaterial.list.clear()
                mSearchMaterial.totalPage = 0
                mSearchMaterial.pageIndex = 0
                val tab = findViewById<TabLayout>(R.id.tab).getTabAt(findViewById<TabLayout>(R.id.tab).selectedTabPosition)!!
                selectTab(tab)
            }
            R.id.toolbar_search_img -> {
                findViewById<Group>(R.id.group_search).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_title_img).visibility = View.GONE
                findViewById<ImageView>(R.id.toolbar_search_img).visibility = View.GONE
                findViewById<VelveVoEditText>(R.id.toolbar_search).editText.requestFocus()
                openKeyboard()
            }
            R.id.mask -> {
                findViewById<Group>(R.id.group_tag).visibility = View.GONE
                findViewById<GridView>(R.id.tag_grid).visibility = View.GONE
                findViewById<VelveVoImageState>(R.id.tag_open).setCheck(isChecked = true)
            }
        }
    }

    /**
     * Acts only when the text differs from the last committed search, so submitting the same
     * string again does nothing. Empty text resets the search state and returns to tag browsing.
     * Any other text clears the rows and requests page one, because loadData sees value != search
     * and uses page index 0.
     */
    private fun search(){
        val search = findViewById<VelveVoEditText>(R.id.toolbar_search).editText.text.toString()
        if(mSearchMaterial.value != search){
            val tab = findViewById<TabLayout>(R.id.tab).getTabAt(findViewById<TabLayout>(R.id.tab).selectedTabPosition)!!
            if(search.isEmpty()){
                mSearchMaterial.value = ""
                mSearchMaterial.list.clear()
                mSearchMaterial.totalPage = 0
                mSearchMaterial.pageIndex = 0
                selectTab(tab)
                return
            }
            mList.clear()
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(0,0)
            val materialTag = tab.tag as MaterialTagBean
            loadData(materialTag.id)
        }
    }

    /**
     * Left empty, so choosing the tab that is already selected reloads nothing.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        selectTab(tab)
    }

    /**
     * Clears the shown rows and picks a source. An active search reloads this tag from page one, a
     * cached tag is restored with its page counters and no request, and an uncached tag is loaded.
     * For example, with "abc" committed, pageIndex reset to 0 makes loadData request page 1.
     * Afterwards the grid highlight moves to this tag.
     */
    private fun selectTab(tab:TabLayout.Tab){
        mList.clear()
        val materialTag = tab.tag as MaterialTagBean
        if(mSearchMaterial.value.isNotEmpty()){
            mSearchMaterial.pageIndex = 0
            mSearchMaterial.totalPage = 0
            mSearchMaterial.list.clear()
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(0,0)
            loadData(materialTag.id)
        }else if(mCacheMap.containsKey(materialTag.id)){
            val mlistCache = mCacheMap[materialTag.id]!!
            mList.addAll(mlistCache.list)
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(mlistCache.totalPage,mlistCache.pageIndex)
        }else{
            findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(0,0)
            loadData(materialTag.id)
        }
        clearTagStatus()
        materialTag.isSelect = true
        (findViewById<GridView>(R.id.tag_grid).adapter as BaseAdapter).notifyDataSetChanged()
    }

    /**
     * Requests the page after the stored index. During a search the stored index is the search
     * page if the string matches, else 0; without a search it is the tag cache's page, else 0. For
     * example, a cache at pageIndex 2 requests page 3, and a new tag requests page 1.
     */
    private fun loadData(tagId:String,search:String=findViewById<VelveVoEditText>(R.id.toolbar_search).editText.text.toString(),isShowDialog:Boolean=true){
        val pageIndex = if(search.isNotEmpty()){
            if(mSearchMaterial.value == search) mSearchMaterial.pageIndex else 0
        }else if(mCacheMap.containsKey(tagId)){
            mCacheMap[tagId]!!.pageIndex
        }else{
            0
        }
        // The first callback empties mList and refreshes the inner adapter directly; the second
        // receives the page with its list, pageIndex and totalPage.
        mMaterialPresenter.loadMaterialList(pageIndex+1, tagId, search,isShowDialog,{
            mList.clear()
            findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.adapter?.notifyDataSetChanged()
        }) {
            // An empty page with no search stores an empty cache for an uncached tag. selectTab then finds
            // the key and shows that empty list instead of requesting again.
            if(it.list.isEmpty()){
                if(search.isEmpty()){
                    if(!mCacheMap.containsKey(tagId)){
                        mCacheMap.put(tagId, MaterialCache())
                    }
                }else{
                    // An empty search result still commits the string with zeroed counters, so
                    // search() with the same text will not request again.
                    mSearchMaterial.value = search
                    mSearchMaterial.pageIndex = 0
                    mSearchMaterial.totalPage = 0
                    mSearchMaterial.list.clear()
                }
            }else {
                // Each item becomes a row whose view type is chosen from its sellmaterialType.
                val addListTemp = ArrayList<MaterialRecyclerItemEntity>()
                // A type 1 item with more than nine images, or an item of any type other than 1, 2
                // or 3, adds no row.
                it.list.forEach {sellmaterial->
                    when {
                        sellmaterial.sellmaterialType == 1 -> {
                            // item type follows the image count (0..9)
                            when (sellmaterial.sellmaterialImgs.size) {
                                0 -> addListTemp.add(MaterialRecyclerItemEntity(0, sellmaterial))
                                1 -> addListTemp.add(MaterialRecyclerItemEntity(1, sellmaterial))
                                2 -> addListTemp.add(MaterialRecyclerItemEntity(2, sellmaterial))
                                3 -> addListTemp.add(MaterialRecyclerItemEntity(3, sellmaterial))
                                4 -> addListTemp.add(MaterialRecyclerItemEntity(4, sellmaterial))
                                5 -> addListTemp.add(MaterialRecyclerItemEntity(5, sellmaterial))
                                6 -> addListTemp.add(MaterialRecyclerItemEntity(6, sellmaterial))
                                7 -> addListTemp.add(MaterialRecyclerItemEntity(7, sellmaterial))
                                8 -> addListTemp.add(MaterialRecyclerItemEntity(8, sellmaterial))
                                9 -> addListTemp.add(MaterialRecyclerItemEntity(9, sellmaterial))
                            }
                        }
                        sellmaterial.sellmaterialType == 2 -> {
                            addListTemp.add(MaterialRecyclerItemEntity(MATERIAL_POSTER, sellmaterial))
                        }
                        sellmaterial.sellmaterialType == 3 -> {
                            addListTemp.add(MaterialRecyclerItemEntity(MATERIAL_VIDEO, sellmaterial))
                        }
                    }
                }
                // Without a search, the page is appended to the tag's cache so that a later
                // selectTab can restore it; with a search, it goes to the single search state
                // instead.
                if(search.isEmpty()){
                    if(mCacheMap.containsKey(tagId)){
                        val mlistCache = mCacheMap[tagId]!!
                        mlistCache.pageIndex = it.pageIndex
                        mlistCache.totalPage = it.totalPage
                        mlistCache.list.addAll(addListTemp)
                    }else{
                        val mlistCache = MaterialCache()
                        mlistCache.pageIndex = it.pageIndex
                        mlistCache.totalPage = it.totalPage
                        mlistCache.list.addAll(addListTemp)
                        mCacheMap.put(tagId, mlistCache)
                    }
                }else{
                    // A search string different from the committed one means a fresh result set,
                    // so earlier rows are dropped before the new ones are appended.
                    if(mSearchMaterial.value != search){
                        mList.clear()
                        mSearchMaterial.list.clear()
                        mSearchMaterial.value = search
                    }
                    mSearchMaterial.totalPage = it.totalPage
                    mSearchMaterial.pageIndex = it.pageIndex
                    mSearchMaterial.list.addAll(addListTemp)
                }
                // New rows go at the end. For example, 20 existing rows plus 10 new ones gives
                // notifyItemRangeInserted at position 20 with count 10, while an empty list gets a
                // full refresh with the page counters.
                val positionStart = mList.size
                mList.addAll(addListTemp)
                if(positionStart == 0){
                    findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(it.totalPage,it.pageIndex)
                }else{
                    findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemRangeInserted(it.totalPage,it.pageIndex,positionStart,addListTemp.size)
                }
            }
        }
    }

    /**
     * Clears every tag's highlight, so after selectTab marks its own tag exactly one is set.
     */
    private fun clearTagStatus(){
        mTagList.forEach {
            it.isSelect = false
        }
    }
}
