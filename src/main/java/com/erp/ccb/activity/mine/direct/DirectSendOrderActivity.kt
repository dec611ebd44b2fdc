/*
 * Hosts two tabs of direct-send orders, each a DirectSendOrderFragment, and sends filter and
 * detail results back into them. onCreate reads the starting tab from the launching intent.
 * doTimeTask then gives each fragment its sendType argument, builds the pager and wires the
 * toolbar button to open the filter screen with the current tab's bundle. Results come back
 * through onActivityResult: request 1 reloads the visible tab with the chosen filters, and request
 * 2 switches to the tab the detail screen names.
 */
package com.erp.ccb.activity.mine.direct

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_direct_send_order.*

class DirectSendOrderActivity : BaseActivity() {

    private val unSendFragment = DirectSendOrderFragment()
    private val sentFragment = DirectSendOrderFragment()
    // Pager index to show, where 0 is the unsent tab and 1 the sent tab; it defaults to 1 when the
    // intent carries no sendType.
    private var selectItem = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_direct_send_order)
        toolbarStyle(1, "直送订单", "筛选")
        selectItem = intent.getIntExtra("sendType", 1)
    }

    override fun doTimeTask() {
        val titles = arrayListOf("未发送订单", "已发送订单")
        val unSendBundle = Bundle()
        // The unsent tab gets sendType "2" and the sent tab "1", both as strings, unlike the Int
        // sendType this activity reads from its own intent.
        unSendBundle.putString("sendType", "2")
        unSendFragment.arguments = unSendBundle
        val sentBundle = Bundle()
        sentBundle.putString("sendType", "1")
        sentFragment.arguments = sentBundle
        val fragmentList = arrayListOf<Fragment>(unSendFragment, sentFragment)
        viewPager.initViewPager(supportFragmentManager, fragmentList, titles)
        // Set after initViewPager so the pager already has its pages when the index is applied.
        viewPager.viewPager.currentItem = selectItem
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The filter screen starts from the bundle of the fragment on screen, so each tab
                // keeps its own filter values; request code 1 brings the choice back.
                val b = if (viewPager.viewPager.currentItem == 0) {
                    unSendFragment.getBundle()
                } else {
                    sentFragment.getBundle()
                }
                b.putString("from", "DirectSendOrderActivity")
                jumpNewPageForResult(this@DirectSendOrderActivity, DirectSendFilterActivity::class.java, b, 1)
            }
        })
    }


    fun changeTabText(count: Int) {
        // Only the first tab's title carries a count, for example count 5 gives 未发送订单(5); the
        // pager must be set up first or getTabAt(0) is null and !! throws.
        viewPager.tabLayout.getTabAt(0)!!.setText("未发送订单(${count.toString()})")
    }


    fun gotoOrdDetailActivity(id: String, type: String, status: String){
        val b = Bundle()
        b.putString("from", "DirectSendOrderActivity")
        b.putString("id", id)
        b.putString("send_type", type)
        b.putString("orderStatus", status)
        jumpNewPageForResult(this, DirectOrderDetailActivity::class.java, b, 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without an Intent, such as a cancelled screen, is ignored.
        data ?: return
        when (requestCode) {
            1 -> {
                // Every one of these extras must be present in the filter result, since a missing
                // key throws on !!.
                val order_code = data.getStringExtra("code")!!
                val start = data.getStringExtra("start")!!
                val end = data.getStringExtra("end")!!
                val status = data.getStringExtra("status")!!
                val supplier = data.getStringExtra("supplier")!!
                val supplierName = data.getStringExtra("supplierName")!!
                val provOrderNo = data.getStringExtra("provOrderNo")!!
                when (viewPager.viewPager.currentItem) {
                    // The unsent tab is reset without provOrderNo, and only the sent tab receives
                    // it; both get the same empty first argument.
                    0 -> unSendFragment.resetLoadList(
                        "",
                        order_code,
                        start,
                        end,
                        status,
                        supplier,
                        supplierName
                    )
                    1 -> sentFragment.resetLoadList(
                        "",
                        order_code,
                        start,
                        end,
                        status,
                        supplier,
                        supplierName,
                        provOrderNo
                    )
                }
            }
            2 -> {
                // The detail screen decides which tab to show, and with no sendType extra it falls
                // back to 0, the unsent tab.
                selectItem = data.getIntExtra("sendType", 0)
                viewPager.viewPager.currentItem = selectItem
            }
        }
    }

}
