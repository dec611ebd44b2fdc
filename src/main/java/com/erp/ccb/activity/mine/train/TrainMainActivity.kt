/*
 * Shows a scrolling training page: a banner row of ads at the top, then one section per training
 * category, each with a horizontal strip of courses. When doTimeTask runs, it attaches the
 * presenter and requests the banner and list data. The presenter's success callbacks add entries
 * to the list shared with the adapter and refresh the recycler. The adapter picks ADRecyclerItem
 * or ListRecyclerItem by each entry's type, and those delegates bind views and open the banner
 * detail, category list or course detail page on click. Vertical scrolling fades in the toolbar in
 * place of a floating back button, and onDestroy detaches the presenter.
 */
package com.erp.ccb.activity.mine.train

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvevo.application.base.view.VelveVoADViewPager
import com.velvevo.application.base.view.VelveVoADViewPagerClickListener
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.adapter.MultiItemTypeAdapter
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceLinearLayoutDecoration
import com.velvevo.erp.ccb.Ads
import com.velvevo.erp.ccb.CourseBean
import com.velvevo.erp.ccb.TrainBean
import com.velvevo.erp.ccb.TrainPresenter
import com.velvevo.erp.ccb.TrainView
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_train_main.*

class TrainMainActivity : BaseActivity(), TrainView {

    private var context: Context? = null
    private var scrollY = 0//记录recyclerview滑动距离
    private val trainPresenter = TrainPresenter()
    // The adapter is given this same list instance as its data set, so entries appended by the
    // success callbacks show up after notifyDataSetChanged without passing a new list to the
    // adapter.
    private var list = ArrayList<TrainRecyclerItemEntity>()
    private lateinit var adapter: TrainRecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeTransparent()
        setContentView(R.layout.activity_train_main)
        context = this

    }


    // The presenter is attached before the first request so its callbacks have a view to report
    // to. The adapter wraps the same list object, so entries added before or after its creation
    // are both shown.
    override fun doTimeTask() {
        trainPresenter.attachView(this)
        loadTrainList()

        adapter = TrainRecyclerAdapter(this, list, PUBLIC_IMAGE_LOADER, trainPresenter)
        recycler.recyclerView.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        // The reload listener sends both requests again through loadTrainList.
        recycler.networkFail.setOnReloadListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                loadTrainList()
            }
        })

        recycler.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                super.onScrolled(recyclerView, dx, dy)
                // scrollY adds up every dy, so it tracks the total offset from the top. There are
                // three bands: below 1 the toolbar is hidden and pro_back is shown; from 1 to 500
                // the toolbar fades in; above 500 it gets the solid blue_1 background.
                scrollY += dy
                if (scrollY < 1) {
                    toolbar.visibility = View.GONE
                    pro_back.visibility = View.VISIBLE
                } else if (1 <= scrollY && 500 >= scrollY) {
                    toolbar.visibility = View.VISIBLE
                    pro_back.visibility = View.GONE
                    // The alpha rises linearly with the offset: a scrollY of 250 gives (250 / 500)
                    // * 255 = 127.5, truncated to 127, and 500 gives the full 255.
                    var color = Color.argb(((scrollY.toFloat() / 500) * 255).toInt(), 27, 153, 242)
                    toolbar.setBackgroundColor(color)
                } else {
                    toolbar.visibility = View.VISIBLE
                    pro_back.visibility = View.GONE
                    toolbar.setBackgroundResource(R.color.blue_1)
                }

            }
        })

        pro_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                clickBack()
            }
        })
        toolbar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                clickBack()
            }
        })
    }

    // Both requests are sent one after the other, and nothing here fixes which response comes back
    // first. That is why the banner entry is inserted at index 0 rather than appended.
    private fun loadTrainList() {
        trainPresenter.trainAdList("http://api.example/tcPlay/getBanner/")
        trainPresenter.trainList("http://api.example/tcPlay/playList/")

    }

    // With null or empty ads, no banner entry is added, but the recycler is still refreshed.
    override fun trainAdListSuccess(list: List<Ads>?) {
        if (null != list && list.isNotEmpty()) {
            // The URLs are collected in the same order as the ads, so a banner page index in
            // ADRecyclerItem maps back to the ad at that index.
            val imgUrl = ArrayList<String>()
            for (ad in list) {
                imgUrl.add(ad.imgUrl)
            }
            // The entry keeps both the ad objects (in any) and their image URLs, because the
            // delegate needs the URLs to draw the banner and the ads to resolve clicks.
            this.list.add(0, TrainRecyclerItemEntity(TRAIN_VIEW_TYPE_AD, any = list, imgUrl = imgUrl))
        }
        recycler.notifyDataSetChanged()
    }

    // Each bean becomes one section entry whose place cycles 0 to 3 by position. For example, the
    // sixth bean (pos 5) gets place 1, which later selects the yellow placeholder and is passed to
    // the pages opened from that section.
    override fun trainListSuccess(list: List<TrainBean>?) {
        if (list != null && list.isNotEmpty()) {
            val size = list.size
            for (pos in 0 until size) {
                val t = list[pos]
                this.list.add(
                    TrainRecyclerItemEntity(
                        TRAIM_VIEW_TYPE_LIST,
                        any = t,
                        place = pos % 4,
                        imgUrl = null
                    )
                )
            }
        }
        recycler.notifyDataSetChanged()
    }

    // The adapter adds no behaviour of its own; it registers the two delegates, and each entry's
    // type decides which one binds it.
    class TrainRecyclerAdapter(
        activity: VelveVoActivity,
        datas: ArrayList<TrainRecyclerItemEntity>,
        loader: ImageLoader,
        trainPresenter: TrainPresenter
    ) :
        MultiItemTypeAdapter<TrainRecyclerItemEntity>(activity, datas, loader) {
        init {
            addItemViewDelegate(ADRecyclerItem(imageLoader = loader))
            addItemViewDelegate(
                ListRecyclerItem(
                    activity = activity,
                    imageLoader = loader
                )
            )
        }

    }

    // type selects the delegate. any holds the payload, a List<Ads> for the banner entry and a
    // TrainBean for a section. place is the 0 to 3 colour index. imgUrl is filled only for the
    // banner.
    data class TrainRecyclerItemEntity(
        val type: Int,
        var drawableId: Int = -1,
        val name: String = "",
        var any: Any? = null,
        var place: Int = -1,
        val imgUrl: List<String>?
    )

    // Binds the single banner entry to the ad view pager in section_item_train_ad.
    class ADRecyclerItem(val imageLoader: ImageLoader) :
        ItemViewDelegate<TrainRecyclerItemEntity> {
        override fun isForViewType(item: TrainRecyclerItemEntity?, position: Int): Boolean {
            return item != null && item.type == TRAIN_VIEW_TYPE_AD
        }

        override fun getItemViewLayoutId(): Int {
            return R.layout.section_item_train_ad
        }

        override fun getItemViewType(): Int {
            return TRAIN_VIEW_TYPE_AD
        }

        /**
         * A null entry raises NullPointerException at once. A missing holder or pager makes the
         * binding silently skip those steps.
         */
        override fun convert(holder: ViewHolder?, t: TrainRecyclerItemEntity?, position: Int) {
            if (t == null) {
                throw NullPointerException()
            }

            val imgUrl = t.imgUrl
            val adPager = holder?.convertView?.findViewById<VelveVoADViewPager>(R.id.home_ad)
            val places = ArrayList<Int>()

            val list = t.any as List<Ads>
            if (null != imgUrl && imgUrl.isNotEmpty()) {
                // One placeholder drawable is added per image URL, so the placeholder list is
                // always the same length as the URL list.
                for (i in 0 until imgUrl.size) {
                    places.add(R.drawable.shape_solid_f1f8ff)
                }
                adPager?.initData(
                    imageLoader,
                    imgUrl,
                    places,
                    object : VelveVoADViewPagerClickListener {
                        // index is used directly on the ad list, which relies on the URL list
                        // having been built in the same order as the ads.
                        override fun onClick(index: Int) {
                            val bundle = Bundle()
                            bundle.putString("courseCategoryId", list[index]?.id)
                            jumpNewPage(holder!!.context, TrainADDetailActivity::class.java, bundle)
                        }
                    })

            }
        }

    }

    // Binds one category section: its title, a horizontal strip of courses and a "more" link.
    class ListRecyclerItem(val activity: VelveVoActivity, val imageLoader: ImageLoader) :
        ItemViewDelegate<TrainRecyclerItemEntity> {
        override fun isForViewType(item: TrainRecyclerItemEntity?, position: Int): Boolean {
            return item != null && item.type == TRAIM_VIEW_TYPE_LIST
        }

        override fun getItemViewLayoutId(): Int {
            return R.layout.section_item_train
        }

        override fun getItemViewType(): Int {
            return TRAIM_VIEW_TYPE_LIST
        }

        /**
         * The strip's data combines the bean's coursewares with entries built from its
         * second-level categories, and all clicks carry the section's place.
         */
        override fun convert(holder: ViewHolder?, t: TrainRecyclerItemEntity?, position: Int) {
            if (t == null) {
                throw NullPointerException()
            }
            val trainBean = t.any as TrainBean
            holder?.setText(R.id.train_title_name, trainBean.parentName)
            val place = t.place
            val coursewareList = trainBean.coursewareList
            val secondLevelCategoryList = trainBean.secondLevelCategoryList
            val list = ArrayList<CourseBean>()
            if (null != coursewareList && coursewareList.isNotEmpty()) {
                list.addAll(coursewareList)
            }
            // Category entries are appended after the coursewares. Each is built with the literal
            // arguments "0" and "-1", so a click routes it as a category (type "-1").
            for (t in secondLevelCategoryList) {
                list.add(CourseBean(t.imgUrl, t.id, t.name, "0", "-1"))
            }

            // The "more" link appears only when the combined strip holds at least three items. For
            // example, two coursewares and one category give 3, so it is shown.
            if (list.size >= 3) {
                holder?.setVisible(R.id.train_title_more_rl, true)
            } else {
                holder?.setVisible(R.id.train_title_more_rl, false)
            }

            // A new inner adapter is created on every bind. It captures place and trainBean, so
            // clicks always refer to the section the row is currently showing.
            val trainSecondAdapter =
                object :
                    CommonAdapter<CourseBean>(
                        activity,
                        R.layout.recycler_item_train_image,
                        imageLoader,
                        list
                    ) {
                    override fun convert(holder: ViewHolder?, cb: CourseBean?, position: Int) {
                        // Items without an image get a colour placeholder chosen by the section's
                        // place (0 blue, 1 yellow, 2 purple, 3 green).
                        if (cb?.imgUrl.isNullOrEmpty()) {
                            when (place ?: 0) {
                                0 -> holder?.setImageResource(
                                    com.velvevo.oss.R.id.image,
                                    R.drawable.train_title_color_blue
                                )
                                1 -> holder?.setImageResource(
                                    com.velvevo.oss.R.id.image,
                                    R.drawable.train_title_color_yellow
                                )
                                2 -> holder?.setImageResource(
                                    com.velvevo.oss.R.id.image,
                                    R.drawable.train_title_color_purple
                                )
                                3 -> holder?.setImageResource(
                                    com.velvevo.oss.R.id.image,
                                    R.drawable.train_title_color_green
                                )
                            }
                        } else {
                            if (holder == null) {
                                throw NullPointerException()
                            }
                            holder.initImageData(com.velvevo.oss.R.id.image, cb?.imgUrl)
                        }

                        // The corner flag follows the item type: "0" video, "1" pdf, "-1"
                        // category. Any other value sets no flag.
                        when (cb?.type) {
                            "0" -> {
                                holder?.setImageResource(
                                    R.id.image_type,
                                    R.drawable.train_title_flag_video
                                )
                            }
                            "1" -> {
                                holder?.setImageResource(R.id.image_type, R.drawable.train_title_flag_pdf)
                            }
                            "-1" -> {
                                holder?.setImageResource(
                                    R.id.image_type,
                                    R.drawable.train_title_flag_category
                                )
                            }
                        }
                        // Only video items ("0") show the duration label and its background, which
                        // are hidden for every other type.
                        when (cb?.type) {
                            "0" -> {
                                holder?.setVisible(R.id.video_time, true)
                                holder?.setVisible(R.id.video_time_bg, true)
                                holder?.setText(R.id.video_time, formatTime(cb.timeLength))
                            }
                            else -> {
                                holder?.setVisible(R.id.video_time, false)
                                holder?.setVisible(R.id.video_time_bg, false)
                            }
                        }

                        holder?.setText(R.id.train_name, cb?.name)
                        holder?.setItemOnClickListener((object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                val bundle = Bundle()
                                bundle.putString("courseCategoryId", cb?.id)
                                bundle.putString("name", cb?.name)
                                bundle.putString("grandParentName", trainBean.parentName)
                                // Category items ("-1") open TrainListActivity. Every other type
                                // opens TrainDetailActivity and also passes courseware_type and
                                // the section's parentId.
                                if (cb?.type == "-1") {
                                    bundle.putString("place", place.toString())
                                    jumpNewPage(activity, TrainListActivity::class.java, bundle)
                                } else {
                                    bundle.putString("place", place.toString())
                                    bundle.putString("courseware_type", cb?.type)
                                    bundle.putString("parentId", trainBean.parentId)
                                    jumpNewPage(activity, TrainDetailActivity::class.java, bundle)
                                }
                            }
                        }))
                    }

                }

            val recyclerView = holder?.convertView?.findViewById<RecyclerView>(R.id.train_details_recycler)
            recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
            // Recycled rows already carry the decoration added on an earlier bind. Removing it
            // first, when exactly one is present, stops the spacing from stacking each time the
            // row is rebound.
            if (recyclerView != null && recyclerView.itemDecorationCount == 1) {
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView?.addItemDecoration(SpaceLinearLayoutDecoration())
            recyclerView?.layoutManager = LinearLayoutManager(
                activity, LinearLayoutManager.HORIZONTAL
                , false
            )
            recyclerView?.adapter = trainSecondAdapter

            // "More" opens the whole parent category in TrainListActivity. grandParentName is
            // passed empty because the category itself is the top level here.
            holder?.setOnClickListener(R.id.train_title_more_rl, object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val bundle = Bundle()
                    bundle.putString("courseCategoryId", trainBean.parentId)
                    bundle.putString("name", trainBean.parentName)
                    bundle.putString("grandParentName", "")
                    bundle.putString("place", "$place")
                    jumpNewPage(activity, TrainListActivity::class.java, bundle)
                }
            })
        }

    }

    // Detaching the view stops the presenter from calling back into this activity after it is
    // destroyed.
    override fun onDestroy() {
        super.onDestroy()
        trainPresenter.detachView()
    }


}
