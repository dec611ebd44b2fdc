package com.belteno.ccb.train

import android.os.Bundle
import android.view.View
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.erp.ccb.CourseBean
import com.velvevo.pub.util.jumpNewPage

/**
 * A row of TrainListActivity: a category ("-1") opens this list one level down, anything else
 * opens TrainDetailActivity with the list's id as parentId. The row's view belongs to the
 * TrainListActivity the adapter was created with.
 */
class ConvertClickListener(val adapter: CommonAdapter<CourseBean>, val course: CourseBean?) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = v.context as? TrainListActivity ?: return
        val t = course ?: return
        val bundle = Bundle()
        bundle.putString("courseCategoryId", t.id)                      //父类ID
        bundle.putString("name", t.name)                                //父类名称
        // This page's name becomes the child's grandParentName, so the child shows the two-level
        // header.
        bundle.putString("grandParentName", activity.parentName)
        bundle.putString("place", activity.place)
        if (t.type == "-1") {
            jumpNewPage(activity, TrainListActivity::class.java, bundle)
        } else {
            bundle.putString("courseware_type", t.type)                 //课件类型
            bundle.putString("parentId", activity.courseCategoryId)
            jumpNewPage(activity, TrainDetailActivity::class.java, bundle)
        }
    }
}
