package com.erp.ccb.activity.home

import android.os.Bundle
import com.erp.ccb.R
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.fragment.MsgFragment

class MsgActivity: BaseActivity() {

    private val msgFragment = MsgFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg)
        changeLightBar()
    }

    override fun doTimeTask() {

        val fragmentManager = supportFragmentManager.beginTransaction()
        // The fragment goes into the container com.velvevo.oss.R.id.content, so a view with that id
        // must exist in the current content view.
        fragmentManager.add(com.velvevo.oss.R.id.content, msgFragment)
        fragmentManager.commit()
    }
}
