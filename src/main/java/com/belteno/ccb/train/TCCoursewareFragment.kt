/*
 * Shows a list of CourseBean items as a recycler list and highlights the row whose id equals the
 * current courseware id. onActivityCreated builds an adapter over the fragment's own list and
 * attaches it to the recycler view. initCourseware later stores the current id and place, replaces
 * the list's contents and asks the recycler to refresh. The list starts empty, so no row is bound
 * until initCourseware has set both lateinit fields that convert reads.
 */
package com.belteno.ccb.train

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.CourseBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.activity.mine.train.formatTime
import com.belteno.ccb.R

class TCCoursewareFragment  : VelveVoFragment(){
    private lateinit var coursewareId:String
    private lateinit var place:String
    /**
     * The adapter holds this same list instance, so initCourseware changes its contents in place
     * and never replaces the reference.
     */
    private val list = ArrayList<CourseBean>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tc_courseware, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val adapter = object :
            CommonAdapter<CourseBean>(activity, R.layout.recycler_item_train_more, PUBLIC_IMAGE_LOADER, list) {
            // Both the holder and the bean are forced non-null, so a null bean here throws.
            override fun convert(holder: ViewHolder?, t: CourseBean?, position: Int) {
                holder!!.setText(R.id.name, t!!.name)
                // Both branches set the background and the text colour because holders are reused
                // and would otherwise keep the previous row's highlight.
                if(coursewareId == t.id){
                    holder.getConvertView()?.setBackgroundResource(R.color.activity_background)
                    holder.setTextColorRes(R.id.name, R.color.blue_1)
                }else{
                    holder.getConvertView()?.setBackgroundResource(R.color.white)
                    holder.setTextColorRes(R.id.name, R.color.label_text)
                }
                // An item without an image URL gets a placeholder drawable chosen by the
                // fragment-wide place, so every such row shows the same colour.
                if(t.imgUrl.isEmpty()){
                    holder.setImageResource(R.id.train_image, initPlace(place))
                }else{
                    holder.initImageData(R.id.train_image, t.imgUrl)
                }

                when(t.type){
                    "0"->{//视频
                        holder.setImageResource(R.id.image_type, R.drawable.train_title_flag_video)
                    }
                    "1"->{//文档
                        holder.setImageResource(R.id.image_type, R.drawable.train_title_flag_pdf)
                    }
                }
                // Only type "0" rows show the duration overlay. The selected video shows a fixed
                // label, while the others show formatTime of timeLength.
                when(t.type){
                    "0"->{//视频
                        holder.setVisible(R.id.video_time, true)
                        holder.setVisible(R.id.video_time_bg, true)
                        holder.setText(R.id.video_time,
                            if (coursewareId == t.id) "播放中" else formatTime(t.timeLength)
                        )
                    }
                    else->{
                        holder.setVisible(R.id.video_time, false)
                        holder.setVisible(R.id.video_time_bg, false)
                    }
                }
                // A new listener is built on each bind from the adapter and the bean now in this
                // row, so clicks always refer to the current data.
                holder.setItemOnClickListener(CoursewareClickListener(this, t))
            }
        }
        //初始化当前适配器
        this.requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = LinearLayoutManager(context)
        // A new decoration is added on each pass through onActivityCreated.
        this.requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(
            LineLinearLayoutDecoration(8f,8f,true)
        )
        this.requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(adapter)
    }

    /**
     * Maps a place code to a placeholder drawable. For example, "1" gives yellow, and any
     * unmatched value such as "7" gives green.
     */
    internal fun initPlace(place: String): Int {
        return when(place){
            "0"->{
                R.drawable.train_title_color_blue
            }
            "1"->{
                R.drawable.train_title_color_yellow
            }
            "2"->{
                R.drawable.train_title_color_purple
            }
            else->{
                R.drawable.train_title_color_green
            }
        }
    }

    /**
     * Must run after the view exists, since requireView throws otherwise. Calling it again
     * replaces the whole list rather than appending to it.
     */
    fun initCourseware(coursewareId: String, place:String, data: List<CourseBean>) {
        this.coursewareId = coursewareId
        this.place = place
        list.clear()
        list.addAll(data)
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
    }

}
