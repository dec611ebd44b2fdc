/*
 * Shows the courses under one category: the category, the names for the title area and a place
 * code all come from the launching intent. doTimeTask reads those extras, picks a fallback image,
 * sets up the title bar, attaches this activity to the presenter, asks for the child courses, and
 * then binds an adapter over the shared list. The presenter answers through trainMoreListSuccess,
 * which appends to that same list and refreshes the recycler. onDestroy detaches the presenter,
 * matching the attachView call in doTimeTask.
 */
package com.belteno.ccb.train

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.Ads
import com.velvevo.erp.ccb.CourseBean
import com.velvevo.erp.ccb.CoursewareBean
import com.velvevo.erp.ccb.TrainBean
import com.velvevo.erp.ccb.TrainPresenter
import com.velvevo.erp.ccb.TrainView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.activity.mine.train.formatTime
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_train_more.*

class TrainListActivity : BaseActivity(), TrainView {


    var context: Context? = null
    private val trainPresenter = TrainPresenter()
    // The adapter holds this list by reference, so adding to it and then notifying the recycler is
    // how new rows appear. Each successful response is added after what is already there.
    private val list = ArrayList<CourseBean>()
    lateinit var courseCategoryId: String
    lateinit var parentName: String
    private lateinit var grandParentName: String
    lateinit var place: String
    // Stays -1 unless initPlace matches a place of "0" to "3". Rows with an empty imgUrl are given
    // this value as their image.
    var drawableId = -1
    override fun trainCoursewareDetailSuccess(coursewareBean: CoursewareBean) {
        super.trainCoursewareDetailSuccess(coursewareBean)
    }

    override fun trainDownloadPdfSuccess(path: String) {
        super.trainDownloadPdfSuccess(path)
    }

    override fun trainAdListSuccess(list: List<Ads>?) {
        super.trainAdListSuccess(list)
    }

    override fun trainListSuccess(list: List<TrainBean>?) {
        super.trainListSuccess(list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_more)
    }

    override fun doTimeTask() {
        // These properties are non-null Strings, so an extra missing from the intent makes its
        // assignment throw.
        courseCategoryId = intent.getStringExtra("courseCategoryId")
        parentName = intent.getStringExtra("name")
        grandParentName = intent.getStringExtra("grandParentName")
        place = intent.getStringExtra("place")
        // Must run before any row is bound, because convert reads drawableId.
        initPlace()
        initTitleShow()
        trainPresenter.attachView(this)
        //  /tcPlay/getChild/
        trainPresenter.trainMoreList("http://appapi.example/tcPlay/getChild/", courseCategoryId)
        val adapter = object : CommonAdapter<CourseBean>(this, R.layout.recycler_item_train_more, PUBLIC_IMAGE_LOADER, list) {
            override fun convert(holder: ViewHolder?, t: CourseBean?, position: Int) {
                holder?.setText(R.id.name, t!!.name)
                // An empty imgUrl falls back to the place image, and a null one throws at the !!
                // check.
                if (t?.imgUrl!!.isEmpty()) {
                    holder?.setImageResource(R.id.train_image, drawableId)
                } else {
                    holder?.initImageData(R.id.train_image, t!!.imgUrl)
                }
                // Type "-1" gets the category flag, "0" the video flag and "1" the PDF flag. Any
                // other value leaves image_type as it was.
                when (t.type) {
                    "-1" -> holder?.setImageResource(R.id.image_type, R.drawable.train_title_flag_category)
                    "0" -> holder?.setImageResource(R.id.image_type, R.drawable.train_title_flag_video)
                    "1" -> holder?.setImageResource(R.id.image_type, R.drawable.train_title_flag_pdf)
                }
                // Only video rows ("0") show the duration and its background. Their timeLength
                // must not be null, since it is formatted through !!.
                if (t.type != "0") {
                    holder?.setVisible(R.id.video_time, false)
                    holder?.setVisible(R.id.video_time_bg, false)
                } else {
                    holder?.setVisible(R.id.video_time, true)
                    holder?.setVisible(R.id.video_time_bg, true)
                    holder?.setText(R.id.video_time, formatTime(t?.timeLength!!))
                }
                holder?.setItemOnClickListener(ConvertClickListener(this, t))
            }
        }

        recycler.recyclerView.layoutManager =
                LinearLayoutManager(context)
        recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(8f, 8f, true))
        recycler.adapter = adapter
    }

    private fun initTitleShow() {
        // With a grandparent name, the train_rls breadcrumb shows both names and the toolbar title
        // is left empty. Otherwise the breadcrumb is hidden and parentName becomes the toolbar
        // title, shown in white.
        if (grandParentName.isNotEmpty()) {
            train_rls.visibility = View.VISIBLE
            grandParent_name.text = grandParentName
            parent_name.text = parentName
            toolbarStyle(
                    0,
                    "",
                    text = "",
                    backgroundRes = R.color.blue_1
            )
        } else {
            train_rls.visibility = View.GONE
            toolbarStyle(
                    0,
                    parentName,
                    isShowBack = true,
                    text = "",
                    backgroundRes = R.color.blue_1
            )
            toolbar_title.setTextColor(resources.getColor(R.color.white))
        }
        // Applies to both branches, together with the status bar colour.
        toolbar_back.setImageResource(R.drawable.toolbar_white_back)
        changeStatusBar(Color.parseColor("#2599F2"))
    }

    /**
     * 按 place 选择默认图片
     */
    private fun initPlace() {
        when (place) {
            "0" -> drawableId = R.drawable.train_title_color_blue
            "1" -> drawableId = R.drawable.train_title_color_yellow
            "2" -> drawableId = R.drawable.train_title_color_purple
            "3" -> drawableId = R.drawable.train_title_color_green
        }
    }

    // A null or empty response adds nothing, but the recycler is still notified.
    override fun trainMoreListSuccess(list: List<CourseBean>?) {
        if (list != null) {
            if (list.isNotEmpty()) {
                this.list.addAll(list)
            }

        }

        recycler.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        trainPresenter.detachView()
    }

}
