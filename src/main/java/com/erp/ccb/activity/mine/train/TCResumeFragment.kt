/*
 * Fills the course introduction panel from a CoursewareBean plus the parent and current course
 * names. initResume writes directly to the layout's views, so it must run after onCreateView has
 * inflated the layout.
 */
package com.erp.ccb.activity.mine.train

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velvevo.erp.ccb.CoursewareBean
import com.velvevo.pub.VelveVoFragment
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.fragment_tc_resume.*

/**
 * 简介
 */

class TCResumeFragment : VelveVoFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tc_resume, null)
    }

    // Adds unit suffixes, for example fileSize "12" becomes "12 (M)" and timeLength "30" becomes
    // "30 (分钟)".
    fun initResume(parentName: String, coursewareName: String, coursewareBean: CoursewareBean) {
        parent_course_name.text = parentName
        current_course_name.text = coursewareName
        courseware_name.text = coursewareBean.coursewareName
        courseware_type.text = coursewareBean.categoryName
        // An empty timeLength leaves the duration view unchanged, so it keeps whatever text it had
        // before.
        if (coursewareBean.timeLength.isNotEmpty()) {
            courseware_time.text = coursewareBean.timeLength + " (分钟)"
        }
        //课件大小
        courseware_size.text = coursewareBean.fileSize + " (M)"
        make_date.text = coursewareBean.makeDate
        courseware_describe.text = coursewareBean.description
    }
}
