/*
 * Hosts the shop-order screen as two tabs backed by two DeliveryDeliveryOrderFragment instances,
 * unsent and sent, told apart only by their arguments. The starting tab comes from an intent
 * extra. The toolbar text takes the current tab's bundle and opens DeliveryFilterActivity for
 * result code 1. onActivityResult applies the returned filter only to the fragment on the current
 * tab.
 */
package com.erp.ccb.activity.mine.delivery

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velvevo.application.base.view.VelveVoTopTabViewPager
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

//商城订单
class DeliveryOrderActivity : BaseActivity() {

    private var code = ""    //单号
    private var start = ""   //开始时间
    private var end = ""     //结束时间


    private var status = ""  //状态

    /**
     * Both tabs use the same fragment class; the BUNDLE_DOA_TYPE argument set in doTimeTask
     * decides which list each one shows.
     */
    private val unSendFragment = DeliveryDeliveryOrderFragment()
    private val sentFragment = DeliveryDeliveryOrderFragment()
    /**
     * Tab index, 0 for unsent and 1 for sent; it defaults to the sent tab.
     */
    private var selectItem = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_order)
        toolbarStyle(
            style = 1,
            title = "商城订单",
            text = "筛选"
        )
        selectItem = intent.getIntExtra(BUNDLE_DOA_TYPE,1)
    }


    override fun doTimeTask() {
        val fragments:List<Fragment> = arrayListOf(unSendFragment,sentFragment)
        val titles = arrayListOf("未发送订单","已发送订单")
        val unSendFragmentBundle = Bundle()
        // The argument values run opposite to the tab indices: tab 0 (unsent) gets "2" and tab 1
        // (sent) gets "1".
        unSendFragmentBundle.putString(BUNDLE_DOA_TYPE,"2")
        unSendFragment.arguments = unSendFragmentBundle
        val sentFragmentBundle = Bundle()
        sentFragmentBundle.putString(BUNDLE_DOA_TYPE,"1")
        sentFragment.arguments = sentFragmentBundle
        findViewById<VelveVoTopTabViewPager>(R.id.viewPager).run {
            initViewPager(supportFragmentManager,fragments,titles)
            // Set after initViewPager, once the pager has its fragments.
            viewPager.currentItem = selectItem
        }

        findViewById<TextView>(R.id.toolbar_text).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Index 0 takes the unsent fragment's bundle; every other index takes the sent
                // one.
                val bundle = when(findViewById<VelveVoTopTabViewPager>(R.id.viewPager).viewPager.currentItem){
                    0->{
                        unSendFragment.getBundle()
                    }
                    else->{
                        sentFragment.getBundle()
                    }
                }
                bundle.putString("from", ACTIVITY_FROM_DELIVERY_ORDER)
                // Request code 1 is the one onActivityResult treats as a filter result.
                jumpNewPageForResult(this@DeliveryOrderActivity, DeliveryFilterActivity::class.java,bundle,1)
            }
        })
    }






    fun changeTabText(count:Int){
        // Only the first tab's title shows a count; the !! throws if that tab does not exist.
        findViewById<VelveVoTopTabViewPager>(R.id.viewPager).tabLayout.getTabAt(0)!!.text = "未发送订单($count)"

    }
    fun gotoOrdDetailActivity(id:String,type:String,status:Int){
    }
    //筛选条件返回结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data, such as a cancelled filter, leaves the lists unchanged.
        if(data == null){
            return
        }
        if(requestCode == 1){
            code = data.getStringExtra(BUNDLE_FA_CODE)!!
            start = data.getStringExtra(BUNDLE_FA_TIME_START)!!
            end = data.getStringExtra(BUNDLE_FA_TIME_END)!!
            // The status is cleared first, so a result without a status removes any earlier status
            // filter.
            status = ""
            if (data.getStringExtra(BUNDLE_FA_STATUS) != null){
                status = data.getStringExtra(BUNDLE_FA_STATUS)!!
            }

            when(findViewById<VelveVoTopTabViewPager>(R.id.viewPager).viewPager.currentItem){
                0->{
                    // The unsent list is reloaded without a status; only the sent list takes one.
                    unSendFragment.resetLoadList("",code,start,end)
                }
                1->{
                    sentFragment.resetLoadList("",code,start,end,status)
                }
            }

        }else if (requestCode == 2){
            // A missing extra falls back to index 0, the unsent tab.
            selectItem = data.getIntExtra(BUNDLE_DOA_TYPE,0)
            findViewById<VelveVoTopTabViewPager>(R.id.viewPager).viewPager.currentItem = selectItem
        }

    }

}
