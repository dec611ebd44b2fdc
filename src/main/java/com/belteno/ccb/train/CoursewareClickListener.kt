package com.belteno.ccb.train

import android.view.View
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.erp.ccb.CourseBean

/**
 * A row of TCCoursewareFragment's related-courseware list: switches TrainDetailActivity to that
 * courseware. Tapping the courseware already shown does nothing. The row's view belongs to the
 * hosting TrainDetailActivity, whose context the adapter inflated it with.
 */
class CoursewareClickListener(val adapter: CommonAdapter<CourseBean>, val course: CourseBean) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = v.context as? TrainDetailActivity ?: return
        if (activity.coursewareId != course.id) {
            activity.loadData(course.id)
        }
    }
}
