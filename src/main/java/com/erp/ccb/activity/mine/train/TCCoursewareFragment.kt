/*
 * Lists the courseware items of a training course and highlights the item currently selected. The
 * host calls initCourseware with the selected id, a place code and the items; this replaces the
 * list contents and refreshes the recycler. Each row shows either the item image or a coloured
 * placeholder chosen by initPlace, plus a type flag, and videos also show their length. Tapping
 * any other item hands its id to the host TrainDetailActivity through loadData.
 */
package com.erp.ccb.activity.mine.train

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.CourseBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.fragment_tc_courseware.*

/**
 * 课件列表
 */

class TCCoursewareFragment : VelveVoFragment() {

    // Id of the selected item; its row gets a highlighted background and text colour, and shows
    // 播放中 in place of its duration. list is filled only in initCourseware, so convert never reads
    // this field before it is set.
    private lateinit var coursewareId: String
    // Code passed to initPlace to pick the placeholder colour for rows that have no image.
    private lateinit var place: String

    private val list = ArrayList<CourseBean>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tc_courseware, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val mAdapter = object : CommonAdapter<CourseBean>(activity, R.layout.recycler_item_train_more, PUBLIC_IMAGE_LOADER, list) {
            override fun convert(holder: ViewHolder, t: CourseBean, position: Int) {
                holder.setText(R.id.name, t.name)
                if (coursewareId == t.id) {
                    holder.convertView?.setBackgroundResource(R.color.activity_background)
                    holder.setTextColorRes(R.id.name, R.color.blue_1)
                } else {
                    holder.convertView?.setBackgroundResource(R.color.white)
                    holder.setTextColorRes(R.id.name, R.color.label_text)
                }
                // An empty imgUrl falls back to the coloured placeholder from initPlace instead of
                // loading an image.
                if (t.imgUrl.isEmpty()) {
                    holder.setImageResource(R.id.train_image, initPlace(place))
                } else {
                    holder.initImageData(R.id.train_image, t.imgUrl)
                }
                // Type "0" gets the video flag and "1" the PDF flag; no other type value sets the
                // flag image here.
                when(t.type) {
                    "0" -> {
                        holder.setImageResource(R.id.image_type, R.drawable.train_title_flag_video)
                    }
                    "1" -> {
                        holder.setImageResource(R.id.image_type, R.drawable.train_title_flag_pdf)
                    }
                }
                // Only type "0" rows show the duration label and its background; every other type
                // hides both.
                when(t.type) {
                    "0" -> {
                        holder.setVisible(R.id.video_time, true)
                        holder.setVisible(R.id.video_time_bg, true)
                        holder.setText(R.id.video_time, if (coursewareId == t.id) "播放中" else formatTime(t.timeLength))
                    }
                    else -> {
                        holder.setVisible(R.id.video_time, false)
                        holder.setVisible(R.id.video_time_bg, false)
                    }
                }
                holder.setItemOnClickListener(View.OnClickListener {
                    // Tapping the row that is already selected does nothing. Any other row calls
                    // loadData on the host, and the cast requires the host activity to be a
                    // TrainDetailActivity.
                    if (coursewareId != t.id) {
                        (activity as TrainDetailActivity).loadData(t.id)
                    }
                })
            }
        }
        recycler.recyclerView.layoutManager = LinearLayoutManager(context)
        recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(8f, 8f, true))
        recycler.setAdapter(mAdapter)
    }

    // Maps place "0", "1" and "2" to blue, yellow and purple; any other value, such as "5", gives
    // green.
    fun initPlace(place: String) : Int {
        return when(place){
            "0" -> R.drawable.train_title_color_blue
            "1" -> R.drawable.train_title_color_yellow
            "2" -> R.drawable.train_title_color_purple
            else -> R.drawable.train_title_color_green
        }
    }

    // Replaces the whole list rather than appending to it, and updates the selection, so rows are
    // redrawn with the new highlight.
    fun initCourseware(coursewareId: String, place: String, data: List<CourseBean>) {
        this.coursewareId = coursewareId
        this.place = place
        list.clear()
        list.addAll(data)
        recycler.notifyDataSetChanged()
    }
}
