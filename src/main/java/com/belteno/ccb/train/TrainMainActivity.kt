/*
 * Shows a training home screen: a list that may start with one banner row of ad images, followed
 * by one row per training category, each with a horizontal strip of courses. The presenter is
 * attached in doTimeTask and detached in onDestroy, and the two request methods are fired
 * together. Their success callbacks add entities to the shared list and refresh the recycler, with
 * the banner inserted at index 0 so it leads whichever reply arrives first. The adapter picks a
 * row layout through two delegates keyed on the entity's type, and a scroll listener fades the
 * toolbar in over the first 500px.
 */
package com.belteno.ccb.train

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.application.base.view.VelveVoADViewPager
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
import com.erp.ccb.activity.mine.train.TRAIM_VIEW_TYPE_LIST
import com.erp.ccb.activity.mine.train.TRAIN_VIEW_TYPE_AD
import com.erp.ccb.activity.mine.train.formatTime
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_train_main.*

class TrainMainActivity : BaseActivity(), TrainView {
  private val trainPresenter = TrainPresenter()
  // Backing rows for the adapter; the ad row, when present, sits at index 0 and category rows
  // follow in the order received.
  private var list = ArrayList<TrainRecyclerItemEntity>()
  private lateinit var adapter: TrainRecyclerAdapter
  // Running sum of vertical scroll deltas, used as the scroll offset for the toolbar fade.
  private var scrollY = 0
  private var context: Context? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    changeTransparent()
    setContentView(R.layout.activity_train_main)
    context = this
  }

  // The presenter must be attached before loadTrainList so its callbacks have a view; the reload
  // listener repeats the same requests.
  override fun doTimeTask() {
    trainPresenter.attachView(this)
    loadTrainList()
    adapter = TrainRecyclerAdapter(this, list, PUBLIC_IMAGE_LOADER, trainPresenter)
    recycler.recyclerView.layoutManager = LinearLayoutManager(this)
    recycler.adapter = adapter
    recycler.networkFail.setOnReloadListener { loadTrainList() }
    recycler.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        super.onScrolled(recyclerView, dx, dy)
        scrollY += dy
        // At the top (offset below 1) only the floating back button is shown and the toolbar is
        // hidden.
        if (scrollY < 1) {
          toolbar.visibility = View.GONE
          pro_back.visibility = View.VISIBLE
        } else if (1 <= scrollY && scrollY <= 500) {
          // Toolbar fades in over the first 500px of scrolling
          var per = 255 * (scrollY.toFloat() / 500)
          toolbar.visibility = View.VISIBLE
          pro_back.visibility = View.GONE
          val color = Color.argb(per.toInt(), 27, 153, 242)
          toolbar.setBackgroundColor(color)
        } else {
          toolbar.visibility = View.VISIBLE
          pro_back.visibility = View.GONE
          // Past 500px the toolbar keeps a solid colour resource instead of a computed alpha.
          toolbar.setBackgroundResource(R.color.blue_1)
        }
      }
    })
    pro_back.setOnClickListener { clickBack() }
    toolbar_back.setOnClickListener { clickBack() }
  }


  private fun loadTrainList() {
    trainPresenter.trainAdList("http://api.training.example/tcPlay/getBanner/")
    trainPresenter.trainList("http://api.training.example/tcPlay/playList/")
  }


  override fun trainAdListSuccess(adList: List<Ads>?) {
    adList?.run {
      if (adList.isNotEmpty()) {
        val imgUrlList = ArrayList<String>()
        adList.forEach {
          imgUrlList.add(it.imgUrl)
        }
        // Index 0 keeps the banner above category rows; the entity carries both the Ads list (for
        // click handling) and their image URLs (for the pager).
        list.add(0, TrainRecyclerItemEntity(TRAIN_VIEW_TYPE_AD, any = adList, imgUrl = imgUrlList))
      }
    }
    // Runs even for a null or empty reply, so the list view is refreshed in every case.
    recycler.notifyDataSetChanged()
  }

  override fun trainListSuccess(trainList: List<TrainBean>?) {
    trainList?.let {
      if (it.isNotEmpty()) {
        for (i in it.indices) {
          val trainBean = it[i]
          // place cycles 0 to 3 by row index, e.g. the sixth row (i = 5) gets 5 % 4 = 1, which
          // later selects the yellow placeholder.
          list.add(TrainRecyclerItemEntity(TRAIM_VIEW_TYPE_LIST, any = trainBean, place = i % 4, imgUrl = null))
        }
      }
    }
    recycler.notifyDataSetChanged()
  }

  override fun onDestroy() {
    super.onDestroy()
    trainPresenter.detachView()
  }


  // Generic row model: type selects the delegate, any holds a List<Ads> for the banner row or a
  // TrainBean for a category row, place is the colour index (-1 when unused) and imgUrl is only
  // filled for the banner.
  data class TrainRecyclerItemEntity(val type: Int, var drawableId: Int = -1, val name: String = "", var any: Any? = null, var place: Int = -1, val imgUrl: List<String>?)


  // Registers one delegate per row type; each delegate claims only entities whose type matches its
  // own view type.
  class TrainRecyclerAdapter(activity: VelveVoActivity, datas: ArrayList<TrainRecyclerItemEntity>, loader: ImageLoader, trainPresenter: TrainPresenter)
    : MultiItemTypeAdapter<TrainRecyclerItemEntity>(activity, datas, loader) {
    init {
      addItemViewDelegate(ADRecyclerItem(loader))
      addItemViewDelegate(ListRecyclerItem(activity, loader))
    }
  }

  class ADRecyclerItem(val imageLoader: ImageLoader) :
    ItemViewDelegate<TrainRecyclerItemEntity> {
    override fun isForViewType(item: TrainRecyclerItemEntity?, position: Int): Boolean {
      return item != null && item.type == TRAIN_VIEW_TYPE_AD
    }

    override fun getItemViewType(): Int {
      return TRAIN_VIEW_TYPE_AD
    }

    override fun getItemViewLayoutId(): Int {
      return R.layout.section_item_train_ad
    }

    /**
     * A null entity is rejected with an exception; the cast of any to List<Ads> assumes this
     * entity was built by trainAdListSuccess.
     */
    override fun convert(holder: ViewHolder?, t: TrainRecyclerItemEntity?, position: Int) {
      if (t == null) {
        throw  NullPointerException()
      }
      val imgUrl = t.imgUrl
      val adPagerView = holder?.convertView?.findViewById<VelveVoADViewPager>(R.id.home_ad)
      val list: ArrayList<Int> = ArrayList()
      val adList = t.any as List<Ads>

      // With no URLs the pager is left uninitialised.
      if (imgUrl != null && imgUrl.isNotEmpty()) {
        for (index in imgUrl.indices) {
          // One placeholder drawable per URL, so the placeholder list has the same length as the
          // URL list passed to the pager.
          list.add(R.drawable.shape_solid_f1f8ff)
        }
        adPagerView?.initData(imageLoader, imgUrl, list, AdPagerClickListener(adList, holder))
      }
    }
  }

  class ListRecyclerItem(val activity: VelveVoActivity, val imageLoader: ImageLoader) : ItemViewDelegate<TrainRecyclerItemEntity> {
    override fun getItemViewType(): Int {
      return TRAIM_VIEW_TYPE_LIST
    }

    override fun getItemViewLayoutId(): Int {
      return R.layout.section_item_train
    }

    override fun isForViewType(item: TrainRecyclerItemEntity?, position: Int): Boolean {
      return item != null && item.type == TRAIM_VIEW_TYPE_LIST
    }

    /**
     * Builds the category header and its horizontal course strip; any must hold a TrainBean.
     */
    override fun convert(holder: ViewHolder?, t: TrainRecyclerItemEntity?, sectionNum: Int) {
      if (t == null) {
        throw  NullPointerException()
      }

      val trainBean = t.any as TrainBean

      holder?.setText(R.id.train_title_name, trainBean.parentName)

      var dataList = ArrayList<CourseBean>()
      val coursewareList = trainBean.coursewareList
      val secondLevelCategoryList = trainBean.secondLevelCategoryList

      if (coursewareList.isNotEmpty()) {
        dataList.addAll(coursewareList)
      }
      // Sub-categories are appended after the coursewares as CourseBean entries with fixed
      // trailing values "0" and "-1", so they render alongside real courses.
      secondLevelCategoryList.forEach {
        dataList.add(CourseBean(it.imgUrl, it.id, it.name, "0", "-1"))
      }

      // The "more" header link appears only when the strip has at least 3 entries.
      if (dataList.size >= 3) {
        holder?.setVisible(R.id.train_title_more_rl, true)
      } else {
        holder?.setVisible(R.id.train_title_more_rl, false)
      }
      val place = t.place
      val adapter = object : CommonAdapter<CourseBean>(activity, R.layout.recycler_item_train_image, imageLoader, dataList) {
        override fun convert(holder: ViewHolder?, cb: CourseBean?, position: Int) {

          // Without an image URL the tile shows a solid colour chosen by the row's place; a place
          // outside 0 to 3 sets no image.
          if (cb?.imgUrl.isNullOrEmpty()) {
            when (place) {
              0 -> holder?.setImageResource(R.id.image, R.drawable.train_title_color_blue)
              1 -> holder?.setImageResource(R.id.image, R.drawable.train_title_color_yellow)
              2 -> holder?.setImageResource(R.id.image, R.drawable.train_title_color_purple)
              3 -> holder?.setImageResource(R.id.image, R.drawable.train_title_color_green)
            }
          } else {
            holder!!.initImageData(R.id.image, cb?.imgUrl)
          }
          // Types other than "0", "1" and "-1" set no flag icon.
          when (cb?.type) {
            //0视频
            "0" -> {
              holder?.setImageResource(R.id.image_type, R.drawable.train_title_flag_video)

            }
            "1" ->
              //1pdf
              holder?.setImageResource(R.id.image_type, R.drawable.train_title_flag_pdf)
            "-1" ->//-1分类
              holder?.setImageResource(R.id.image_type, R.drawable.train_title_flag_category)
          }
          // Duration views appear only for type "0"; timeLength is formatted with formatTime.
          if (cb?.type != "0") {
            holder?.setVisible(R.id.video_time, false)
            holder?.setVisible(R.id.video_time_bg, false)
          } else {
            holder?.setVisible(R.id.video_time, true)
            holder?.setVisible(R.id.video_time_bg, true)
            holder?.setText(R.id.video_time, formatTime(cb!!.timeLength))
          }
          holder?.setText(R.id.train_name, cb?.name)
          holder?.setItemOnClickListener(TrainItemClickListener(activity, trainBean, place, cb))
        }
      }
      val recyclerView = holder?.convertView?.findViewById<RecyclerView>(R.id.train_recycler_view)
      recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER

      // A recycled holder already carries the decoration from an earlier bind; removing it first
      // keeps the spacing from stacking on each rebind.
      if (recyclerView?.itemDecorationCount == 1) {
        recyclerView?.removeItemDecorationAt(0)
      }
      recyclerView?.addItemDecoration(SpaceLinearLayoutDecoration())
      recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
      recyclerView?.adapter = adapter
      holder?.setOnClickListener(R.id.train_title_more_rl, object : View.OnClickListener {
        override fun onClick(v: View?) {
          // The list page receives the category id and name, an empty grandParentName and the
          // colour place as a string.
          val b = Bundle()
          b.putString("courseCategoryId", trainBean.parentId)
          b.putString("name", trainBean.parentName)
          b.putString("grandParentName", "")
          b.putString("place", place.toString() + "")
          activity.jumpNewPage(TrainListActivity::class.java, b)
        }
      })
    }
  }

}
