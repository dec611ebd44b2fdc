package com.erp.ccb.activity.mine.coupon

import android.os.Bundle

import com.velvevo.application.base.view.VelveVoTopTabViewPager
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

const val BUNDLE_COUPON_PRO_ID = "couponId"
class CouponListActivity : BaseActivity() {
    /**
     * Each of the four instances is the same fragment class; only the "status" argument set in
     * onCreate makes them show different coupon lists.
     */
    private val mUnGainFragment = CouponFragment()
    private val mUnusedFragment = CouponFragment()
    private val mUsedFragment = CouponFragment()
    private val mExpiredFragment = CouponFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_list)
        toolbarStyle(0, "优惠券")

        // status: 3 = available to claim, 0 = unused, 1 = used, 2 = expired
        val mUnGainBundle = Bundle()
        mUnGainBundle.putInt("status", 3)
        mUnGainFragment.arguments = mUnGainBundle
        val mUnusedBundle = Bundle()
        mUnusedBundle.putInt("status", 0)
        mUnusedFragment.arguments = mUnusedBundle
        val mUsedBundle = Bundle()
        mUsedBundle.putInt("status", 1)
        mUsedFragment.arguments = mUsedBundle
        val mExpiredBundle = Bundle()
        mExpiredBundle.putInt("status", 2)
        mExpiredFragment.arguments = mExpiredBundle

        // Fragments and titles are matched by position, so tab 0 is the claimable list and tab 1
        // the unused list; reordering one list without the other mismatches titles.
        findViewById<VelveVoTopTabViewPager>(R.id.viewPager).initViewPager(supportFragmentManager, arrayListOf(
                mUnGainFragment, mUnusedFragment, mUsedFragment, mExpiredFragment), arrayListOf("可领取", "未使用", "已使用", "已过期"))
    }



    /**
     * 标题栏设置优惠券总数
     */
    fun changeTabText(mStatus: Int,count: String){
        // Counts reported for status 0 or 3 both relabel tab 1, the unused tab; any other status
        // is ignored.
        if (mStatus == 0 || mStatus == 3){
            // A count of "0" leaves the current title unchanged, while count "5" gives 未使用(5).
            if (count != "0"){
                // getTabAt(1) finds a tab here because onCreate adds four.
                findViewById<VelveVoTopTabViewPager>(R.id.viewPager).tabLayout.getTabAt(1)!!.text="未使用(${count})"
            }
        }
    }

}
