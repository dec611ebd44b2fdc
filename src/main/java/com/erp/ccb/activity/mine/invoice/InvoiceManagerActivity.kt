/*
 * Builds a three-tab pager of InvoiceFragment pages; each page is created once as a field and, in
 * initData, gets an Int status of 0, 1 or 2 before the pager is set up.
 */
package com.erp.ccb.activity.mine.invoice

import android.os.Bundle
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_invoice_manager.*

class InvoiceManagerActivity:BaseActivity() {

    private val applyFragment = InvoiceFragment()
    private val histoyFragment = InvoiceFragment()
    private val headFragment = InvoiceFragment()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_manager)
        toolbarStyle(0, "开具发票")
        initData()
    }

    private fun initData() {
        val applyBundle = Bundle()
        // InvoiceFragment treats status 0 as neither greyed nor 3, so this tab shows enabled cards
        // with a count.
        applyBundle.putInt("status", 0)
        applyFragment.arguments = applyBundle

        val usedBundle = Bundle()
        usedBundle.putInt("status", 1)
        histoyFragment.arguments = usedBundle

        val oldBundle = Bundle()
        // Status 2, like status 1 above, makes InvoiceFragment show greyed, disabled cards.
        oldBundle.putInt("status", 2)
        headFragment.arguments = oldBundle

        val fragmentList = arrayListOf(applyFragment, histoyFragment, headFragment)
        val titleList = arrayListOf("申请开票", "开票记录", "发票抬头")
        // Titles follow the order of fragmentList, so each title names the page at the same index.
        viewPager.initViewPager(supportFragmentManager, fragmentList, titleList)
    }
}
