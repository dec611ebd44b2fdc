/*
 * Shows one level of a training course tree: doTimeTask reads the category id, names and branch
 * code from the intent, asks TrainPresenter for that category's children and binds them to a
 * recycler. The adapter shares the list field, which trainMoreListSuccess fills before refreshing
 * the recycler. Tapping a sub-category row reopens this same activity one level deeper, passing
 * the current name down as the grandparent name. Any other row opens TrainDetailActivity.
 * initPlace must set drawableId before rows bind, because rows without an image use it as their
 * placeholder.
 */
package com.erp.ccb.activity.mine.train

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.CourseBean
import com.velvevo.erp.ccb.TrainPresenter
import com.velvevo.erp.ccb.TrainView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

class TrainListActivity : BaseActivity(), TrainView {

    var context: Context? = null                                                //上下文
    private lateinit var grandParentName: String                                //父Title
    private val trainPresenter = TrainPresenter()                               //培训业务

    private lateinit var courseCategoryId: String                               //父类ID
    private lateinit var parentName: String                                     //父类名称
    private lateinit var place: String                                          //哪个支行
    /**
     * Backing data shared with the adapter. trainMoreListSuccess appends to it and then refreshes
     * the recycler.
     */
    private val list = arrayListOf<CourseBean>()                                //列表数据
    /**
     * Stays -1 unless initPlace matches place "0" to "3".
     */
    private var drawableId = -1                                                 //默认图片

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_more)
    }

    override fun doTimeTask() {
        // Each of the four extras is unwrapped with !!, so opening this screen without any one of
        // them throws.
        courseCategoryId = intent.getStringExtra(BUNDLE_TRAIN_PARENTID)!!
        parentName = intent.getStringExtra(BUNDLE_TRAIN_PARENT_NAME)!!
        grandParentName = intent.getStringExtra(BUNDLE_TRAIN_GRAND_PARENT_NAME)!!
        place = intent.getStringExtra(BUNDLE_TRAIN_PARENT_PLACE)!!

        // Runs before the adapter is created, so drawableId is ready when rows bind.
        initPlace()
        initTitleShow()

        // Attached before the request is sent and detached again in onDestroy.
        trainPresenter.attachView(this)
        trainPresenter.trainMoreList("http://api.example/tcPlay/getChild/", courseCategoryId)

        //设置数据
        val commonAdapter = object : CommonAdapter<CourseBean>(this@TrainListActivity, R.layout.recycler_item_train_more, PUBLIC_IMAGE_LOADER, list) {
            override fun convert(holder: ViewHolder?, t: CourseBean?, position: Int) {
                holder?.setText(R.id.name, t!!.name)
                // An empty imgUrl falls back to the branch colour placeholder chosen in initPlace.
                if (t?.imgUrl!!.isEmpty()){
                    holder?.setImageResource(R.id.train_image, drawableId)
                }else{
                    holder?.initImageData(R.id.train_image, t.imgUrl)
                }
                // Going by the flag drawables, "0" is video, "1" is pdf and "-1" is a
                // sub-category. Any other type sets no flag image.
                when (t.type) {
                    "0" -> {
                        holder?.setImageResource(R.id.image_type, R.drawable.train_title_flag_video)
                    }

                    "1" -> {
                        holder?.setImageResource(R.id.image_type, R.drawable.train_title_flag_pdf)
                    }

                    "-1" -> {
                        holder?.setImageResource(R.id.image_type, R.drawable.train_title_flag_category)
                    }
                }

                // Both branches set visibility explicitly, so a recycled holder never keeps the
                // previous row's duration badge. For video rows, formatTime turns a timeLength of
                // "125" into "2:05:00".
                if (t.type != "0") {
                    holder?.setVisible(R.id.video_time, false)
                    holder?.setVisible(R.id.video_time_bg, false)
                }else{
                    holder?.setVisible(R.id.video_time, true)
                    holder?.setVisible(R.id.video_time_bg, true)
                    holder?.setText(R.id.video_time, formatTime(t.timeLength))
                }

                //Item Click
                holder?.setItemOnClickListener(View.OnClickListener {
                    val bundle = Bundle()
                    bundle.putString("courseCategoryId", t.id)                      //父类ID
                    bundle.putString("name", t.name)                                //父类名称
                    // The current level's name becomes the grandparent name on the next page,
                    // which makes that page show the two-name header.
                    bundle.putString("grandParentName", parentName)                 //父类名称
                    // Sub-categories reopen this activity with the row id as the new category.
                    // Courseware goes to the detail page with its type and with this level's id as
                    // parentId.
                    if (t.type == "-1") {
                        bundle.putString("place", "" + place)
                        jumpNewPage(this@TrainListActivity, TrainListActivity::class.java, bundle)
                    } else {
                        bundle.putString("place", place)
                        bundle.putString("courseware_type", t.type)                 //课件类型
                        bundle.putString("parentId", courseCategoryId)
                        jumpNewPage(this@TrainListActivity, TrainDetailActivity::class.java, bundle)
                    }
                })
            }
        }

        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = LinearLayoutManager(context)
        // The layout manager and the 8-unit line decoration are set before the adapter is
        // attached.
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(LineLinearLayoutDecoration(8.toFloat(), 8.toFloat(), true, 0, 8, null))
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(commonAdapter)

    }

    /**
     * 初始化Title显示
     */
    private fun initTitleShow() {
        // A non-empty grandparent name marks a nested level: it shows the two-name header and
        // leaves the toolbar title empty. The top level hides the header and shows parentName as a
        // white toolbar title.
        if (grandParentName.isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.train_rls).visibility = View.VISIBLE
            findViewById<TextView>(R.id.grandParent_name).text = grandParentName
            findViewById<TextView>(R.id.parent_name).text = parentName
            toolbarStyle(0, "", null, null, null, false, false, 0, "", false, R.color.blue_1, false)
        } else {
            findViewById<RelativeLayout>(R.id.train_rls).visibility = View.GONE
            toolbarStyle(0, parentName, null, null, null, true, false, 0, "", false, R.color.blue_1, false)
            findViewById<TextView>(R.id.toolbar_title).setTextColor(this@TrainListActivity.resources.getColor(R.color.white))
        }
        // Both branches use the white back icon and the same blue status bar.
        findViewById<ImageView>(R.id.toolbar_back).setImageResource(R.drawable.toolbar_white_back)
        changeStatusBar(Color.parseColor("#2599F2"))
    }

    /**
     * 初始化列表默认占位图
     */
    private fun initPlace() {
        // Maps branch codes "0" to "3" to a colour placeholder. Any other value leaves drawableId
        // unchanged.
        when (place) {
            "0" -> {
                drawableId = R.drawable.train_title_color_blue
            }

            "1" -> {
                drawableId = R.drawable.train_title_color_yellow
            }

            "2" -> {
                drawableId = R.drawable.train_title_color_purple
            }

            "3" -> {
                drawableId = R.drawable.train_title_color_green
            }
        }
    }

    override fun trainMoreListSuccess(list: MutableList<CourseBean>?) {
        // A null or empty result adds nothing, but the recycler is still refreshed. Repeated calls
        // append rather than replace.
        if (list != null && list.isNotEmpty()) {
            this.list.addAll(list)
        }
        findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        trainPresenter.detachView()
    }
}
