package com.belteno.ccb.train

import android.os.Bundle
import android.view.View
import com.velvevo.erp.ccb.CourseBean
import com.velvevo.erp.ccb.TrainBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.util.jumpNewPage

/**
 * An entry of a TrainMainActivity section: a category ("-1") opens TrainListActivity, anything else
 * opens TrainDetailActivity with its courseware type and the section's parent id. place is the
 * section's colour slot, forwarded so the next page uses the same placeholder colour.
 */
class TrainItemClickListener(val activity: VelveVoActivity, val trainBean: TrainBean, val place: Int, val course: CourseBean?) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val bundle = Bundle()
        bundle.putString("courseCategoryId", course?.id)
        bundle.putString("name", course?.name)
        bundle.putString("grandParentName", trainBean.parentName)
        bundle.putString("place", place.toString())
        if (course?.type == "-1") {
            jumpNewPage(activity, TrainListActivity::class.java, bundle)
        } else {
            bundle.putString("courseware_type", course?.type)
            bundle.putString("parentId", trainBean.parentId)
            jumpNewPage(activity, TrainDetailActivity::class.java, bundle)
        }
    }
}
