/*
 * Serves three product pages to a ViewPager, one Home2ProductFragment each, fed from three lists
 * set by initData or refreshData. instantiateItem and destroyItem queue work on one shared
 * FragmentTransaction that finishUpdate commits, so they rely on the pager calling startUpdate
 * first and finishUpdate last. Each fragment is tagged with the container id and its position, and
 * that tag is how the manager, getItem and refreshData find its page again.
 */
package com.erp.ccb.fragment

import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter
import com.velvevo.erp.ccb.ProductBean

class Home2FragmentPagerAdapter(
        private val mFragmentManager: FragmentManager,
        private val mTitleList: ArrayList<String>) : PagerAdapter() {

    /**
     * Begun lazily by instantiateItem or destroyItem and shared across one update, then committed
     * and cleared by finishUpdate.
     */
    private var mCurTransaction: FragmentTransaction? = null
    private var mCurrentPrimaryItem: Fragment? = null

    //商品
    private val mAllProList: ArrayList<ProductBean> = ArrayList()
    private val mProList: ArrayList<ProductBean> = ArrayList()
    private val mHotList: ArrayList<ProductBean> = ArrayList()

    /**
     * Entries come in the order the pager instantiates them, which need not be position order.
     * refreshData and getItem take a fragment's page from its tag.
     */
    internal val fragmentList: ArrayList<Home2ProductFragment> = ArrayList()

    //设置数据
    fun initData(allList: List<ProductBean>, proList: List<ProductBean>, hotList: List<ProductBean>) {
        // Each list is cleared before copying, so repeated calls replace rather than append, and
        // the caller's lists are not kept.
        mAllProList.clear()
        mAllProList.addAll(allList)
        mProList.clear()
        mProList.addAll(proList)
        mHotList.clear()
        mHotList.addAll(hotList)
    }

    fun refreshData(allList: List<ProductBean>, proList: List<ProductBean>, hotList: List<ProductBean>) {
        //设置数据
        initData(allList, proList, hotList)

        //遍历刷新
        for (fragment in fragmentList) {
            // The page comes from the tag, so a tag ending in :1 gets mProList; a fragment without
            // a tag gets null and is skipped.
            when (positionOf(fragment)) {
                0 -> fragment.refreshList(mAllProList)
                1 -> fragment.refreshList(mProList)
                2 -> fragment.refreshList(mHotList)
                else -> {
                }
            }
        }
    }

    private fun getItem(position: Int): Home2ProductFragment {
        // Reuses a fragment already in fragmentList for this page; otherwise a new one is built
        // with this page's list copied into its proList, and a position beyond 2 gets an empty
        // list.
        val added = fragmentList.firstOrNull { positionOf(it) == position }
        if (null != added) {
            return added
        } else {//生成Fragment
            return Home2ProductFragment().apply {
                when (position) {
                    0 -> proList.addAll(mAllProList)
                    1 -> proList.addAll(mProList)
                    2 -> proList.addAll(mHotList)
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * 重写getCount()
     */
    override fun getCount(): Int {
        return 3
    }

    override fun startUpdate(container: ViewGroup) {
        if (container.id == View.NO_ID) {
            throw IllegalStateException("ViewPager with adapter $this requires a view id")
        }
    }

    /**
     * 创建Fragment
     *
     * @param container  ViewPager？
     * @param position   位置
     * @return Home2ProductFragment
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (mCurTransaction == null) {//碎片管理类对象
            mCurTransaction = mFragmentManager.beginTransaction()
        }

        //加载Fragment
        val itemId: Long = getItemId(position)

        var name: String = makeFragmentName(container.id, itemId)

        val findFragmentByTag = mFragmentManager.findFragmentByTag(name)
        val fragment: Home2ProductFragment

        if (null != findFragmentByTag) {
            fragment = findFragmentByTag as Home2ProductFragment

            // An empty proList means the fragment holds no data, so it is filled from this page's
            // list and sent to the top; scrollToTop defers the scroll if its view does not exist
            // yet.
            if (fragment.proList.isEmpty()) {
                //根据Position设置数据
                when (position) {
                    0 -> fragment.refreshList(mAllProList)
                    1 -> fragment.refreshList(mProList)
                    2 -> fragment.refreshList(mHotList)
                    else -> {
                    }
                }

                fragment.scrollToTop()
            }

            mCurTransaction!!.attach(fragment)//绑定
        } else {
            fragment = getItem(position)//获取Fragment

            mCurTransaction!!.add(container.id, fragment, makeFragmentName(container.id, itemId))//添加
        }

        // New pages start hidden; setPrimaryItem later shows only the current one.
        if (fragment !== mCurrentPrimaryItem) {//非当前页
            fragment.setMenuVisibility(false)
            fragment.userVisibleHint = false
        }

        //添加Fragment
        if (!fragmentList.contains(fragment)) {
            fragmentList.add(fragment)
        }

        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction()
        }
        // Detached, not removed: the fragment stays in the manager under its tag and loses its
        // view until instantiateItem attaches it again.
        mCurTransaction!!.detach((`object` as Fragment))
    }

    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment: Fragment = `object` as Fragment
        if (fragment !== mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem!!.setMenuVisibility(false)
                mCurrentPrimaryItem!!.userVisibleHint = false
            }
            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true
            mCurrentPrimaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        mCurTransaction?.let {
            // Committed synchronously so the next instantiateItem finds these fragments by tag;
            // state loss is allowed so a commit after state is saved does not throw.
            it.commitNowAllowingStateLoss()
            mCurTransaction = null
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return (`object` as Fragment).view === view
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTitleList[position]
    }

    /**
     * 生成Fragment的唯一标识
     */
    private fun makeFragmentName(viewId: Int, id: Long): String {
        // For container id 100 and position 2 this gives android:switcher:100:2.
        return "android:switcher:$viewId:$id"
    }

    /**
     * 获取当前position
     */
    private fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The position in a tag made by makeFragmentName.
     */
    private fun positionOf(fragment: Fragment): Int? {
        // Reads the text after the last colon, so android:switcher:100:2 gives 2; a null tag gives
        // null.
        return fragment.tag?.substringAfterLast(':')?.toInt()
    }

}
