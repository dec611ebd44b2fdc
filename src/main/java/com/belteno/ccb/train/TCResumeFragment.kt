/*
 * Fills a detail panel with a courseware's descriptive fields. The view is inflated first, and
 * then initResume writes the parent name, the current name and the bean's fields into text views.
 * initResume must run only after the view exists, since each lookup goes through requireView.
 */
package com.belteno.ccb.train

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velvevo.erp.ccb.CoursewareBean
import com.velvevo.pub.VelveVoFragment
import com.belteno.ccb.R

class TCResumeFragment :VelveVoFragment(){
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tc_resume, null)
    }

    fun initResume(parentName:String, coursewareName:String, coursewareBean: CoursewareBean) {
        requireView().findViewById<TextView>(R.id.parent_course_name).setText(parentName)
        requireView().findViewById<TextView>(R.id.current_course_name).setText(coursewareName)
        requireView().findViewById<TextView>(R.id.courseware_name).setText(coursewareBean.coursewareName)
        requireView().findViewById<TextView>(R.id.courseware_type).setText(coursewareBean.categoryName)
        // The duration is written only when timeLength is non-empty. Otherwise the view keeps
        // whatever text it already had.
        if(coursewareBean.timeLength.isNotEmpty()){
            requireView().findViewById<TextView>(R.id.courseware_time).setText(coursewareBean.timeLength + " (分钟)")
        }
        // The size and the date are written unconditionally, so an empty fileSize still shows the
        // bare unit suffix.
        requireView().findViewById<TextView>(R.id.courseware_size).setText(coursewareBean.fileSize + " (M)")
        requireView().findViewById<TextView>(R.id.make_date).setText(coursewareBean.makeDate)
        requireView().findViewById<TextView>(R.id.courseware_describe).setText(coursewareBean.description)
    }
}
