/*
 * Shows pre-orders in two tabs. Each tab is a PreOrdApplyFragment, and its "sendType" argument
 * tells it which set to load. Tapping the toolbar text view opens PreOrderFilterActivity for the
 * tab that is showing, and passes it that tab's own bundle. The criteria come back in
 * onActivityResult, which hands them to the fragment of whichever tab is current at that moment.
 * The starting tab comes from the "index" extra read in onCreate, and it is applied only after
 * doTimeTask has built the pager.
 */
package com.erp.ccb.activity.mine.preManager

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velvevo.application.base.view.VelveVoTopTabViewPager
import com.velvevo.erp.ccb.PreOrderView
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

/**
 * Same key string that onCreate reads as a literal; a caller putting 1 under it opens the second
 * tab.
 */
const val BUNDLE_POAA_INDEX = "index"

class PreOrderListActivity : BaseActivity(), PreOrderView {

    private var index = 0
    /**
     * Both fragments are created along with the activity, so onActivityResult can call them
     * directly; this one is tab 0 and gets sendType "2".
     */
    private val unSendFragment = PreOrdApplyFragment()
    private val sentFragment = PreOrdApplyFragment()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_ord_apply)
        toolbarStyle(
            1, "预订单",
            "筛选"
        )
        // The default 0 opens the first tab; the value is only applied later, once doTimeTask has
        // built the pager.
        index = intent.getIntExtra("index", 0)
    }

    override fun doTimeTask() {
        val mTitle = arrayListOf("未发送", "已发送")
        val bundle = Bundle()
        bundle.putString("sendType", "2")
        unSendFragment.arguments = bundle
        val bundle1 = Bundle()
        bundle1.putString("sendType", "1")
        sentFragment.arguments = bundle1
        val allFragment = arrayListOf<Fragment>(unSendFragment, sentFragment)
        val viewPager = findViewById<VelveVoTopTabViewPager>(R.id.viewPager)
        viewPager.initViewPager(supportFragmentManager, allFragment, mTitle)
        findViewById<VelveVoTopTabViewPager>(R.id.viewPager).viewPager.currentItem = index
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener {
            val currentFragment =
                if (findViewById<VelveVoTopTabViewPager>(R.id.viewPager).viewPager.currentItem == 0) unSendFragment else sentFragment
            val bundle = currentFragment.getBundle()
            bundle.putString("from", "PreOrdApplyActivity")
            jumpNewPageForResult(this, PreOrderFilterActivity::class.java, bundle)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        // Each of these four extras must be in any returned intent, or the !! throws. Only status
        // may be missing, and then it becomes an empty string; only the second tab receives it.
        val createEmpName = data.getStringExtra("createEmpName")!!
        val preOrderCode = data.getStringExtra("preOrderCode")!!
        val begDate = data.getStringExtra("begDate")!!
        val endDate = data.getStringExtra("endDate")!!
        val status = if (data.getStringExtra("status") != null) {
            data.getStringExtra("status")!!
        } else ""

        when (findViewById<VelveVoTopTabViewPager>(R.id.viewPager).viewPager.currentItem) {
            0 -> {
                unSendFragment.resetLoadList(createEmpName, preOrderCode, begDate, endDate)
            }

            1 -> {
                sentFragment.resetLoadList(createEmpName, preOrderCode, begDate, endDate, status)
            }
        }
    }
}
