/*
 * Hosts a two-page cart screen inside a VelveVoTopTabViewPager, with one shared edit button above
 * both pages: tab 0 is DeliveryCartFragment and tab 1 is DirectSendCartFragment. Each tab's item
 * count is stored in shared preferences under sp_cart_num and sp_cart_ds_num. checkCurrentItem
 * reads these counts to pick the starting tab, and initTabText and changeTabText show them in the
 * tab titles. The child fragments are built in onCreateView, so initViewPagers and loadData must
 * run after it, either through change() or from onActivityCreated when isFromCartActivity is set.
 * currentItem records the visible tab: page selection and setCurrentIndex update it, and the
 * edit-button logic reads it.
 */
package com.erp.ccb.fragment.cart

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.velvevo.application.base.view.VelveVoTopTabViewPager
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.DirectSendBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.SpecialSendBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.getActionBarHeight
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.getStatusHeight
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.putSharedPreString
import com.erp.ccb.activity.CartActivity
import com.erp.ccb.activity.MainActivity
import com.erp.ccb.activity.msg.MsgActivity
import com.belteno.ccb.R

/**
 * The CartView callback change() re-picks the tab from the stored counts and rebuilds the pager.
 */
class CartFragment : VelveVoFragment(), CartView {

    /**
     * When true, onActivityCreated builds the pager and loads both lists once, then resets this to
     * false so later passes skip that work.
     */
    var isFromCartActivity = false

    //默认显示商城商品
    var currentItem = 0

    /**
     * The tab 0 page, created in onCreateView and handed to the pager on each initViewPagers call.
     */
    private lateinit var deliveryCartFragment: DeliveryCartFragment

    private lateinit var directSendCartFragment: DirectSendCartFragment

    /**
     * Holds the sp_cart_sc_num preference string, which each initViewPagers call refreshes.
     */
    var specialNum = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main_cart, null)
        // Outside CartActivity on API 21+, the title bar extends under the status bar: its height
        // becomes status height plus action bar height, and the status height is added as top
        // padding so the title content stays below the status bar.
        if (this.activity !is CartActivity) {
            if (Build.VERSION.SDK_INT >= 21) {
                val topCL = view.findViewById<ConstraintLayout>(R.id.cart_title)
                val layoutParams = topCL.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = getStatusHeight() + getActionBarHeight()
                topCL.layoutParams = layoutParams
                topCL.setPadding(0, getStatusHeight(), 0, 0)
            }
        }
        deliveryCartFragment = DeliveryCartFragment()
        directSendCartFragment = DirectSendCartFragment()
        // The direct-send page shows its dialog only if tab 1 was chosen before the view was
        // created, so setCurrentIndex(1) must be called before onCreateView for this to apply.
        directSendCartFragment.isShowDialog = currentItem == 1
        return view
    }

    /**
     * Needs the view to exist, because initViewPagers calls requireView.
     */
    override fun change() {
        checkCurrentItem()
        initViewPagers()
    }

    /**
     * Becomes true once onActivityCreated has run, by which point the view and both child
     * fragments exist.
     */
    var isInitViewCompleted = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isInitViewCompleted = true
        if (isFromCartActivity) {
            initViewPagers()
            loadData()
            isFromCartActivity = false
        }
        // The message entry is revealed only inside MainActivity, but the icon's click listener is
        // set for every host.
        if (this.activity is MainActivity) {
            val clMsg = requireView().findViewById<ConstraintLayout>(R.id.msg_cl)
            clMsg.visibility = View.VISIBLE
        }
        requireView().findViewById<ImageView>(R.id.msg_img).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                jumpNewPage(activity, MsgActivity::class.java)
            }
        })
    }


    /**
     * Set to true at the start of each initViewPagers call.
     */
    var isinitViewPagers = false

    /**
     * 只有商城有商品时,显示商城
     * 只有厂商直送有商品时,显示厂商直送
     * 其余情况保持当前tab
     */
    private fun checkCurrentItem() {
        // An empty string and "0" both mean an empty cart. For example, sp_cart_num "0" with
        // sp_cart_ds_num "3" selects tab 1, and "2" with "" selects tab 0. "2" with "3", or both
        // empty, leaves currentItem unchanged.
        val shoppingCartNum = getSharedPreString("sp_cart_num", "")
        val noShoppingCartNum = getSharedPreString("sp_cart_ds_num", "")
        if (shoppingCartNum.isEmpty() || shoppingCartNum == "0") {
            if (!(noShoppingCartNum.isEmpty() || noShoppingCartNum == "0")) {
                currentItem = 1
            }
        }
        if ((noShoppingCartNum.isEmpty() || noShoppingCartNum == "0")
            && (!(shoppingCartNum.isEmpty() || shoppingCartNum == "0"))
        ) {
            currentItem = 0
        }
    }

    fun initViewPagers() {
        isinitViewPagers = true
        if (deliveryCartFragment == null) {
            deliveryCartFragment = DeliveryCartFragment()
        }
        if (directSendCartFragment == null) {
            directSendCartFragment = DirectSendCartFragment()
        }
        specialNum = getSharedPreString("sp_cart_sc_num", "")
        var titles = ArrayList<String>()
        titles.add("示例商城商品")
        titles.add("厂商直送商品")
        var fragments = ArrayList<Fragment>()
        fragments.add(deliveryCartFragment)
        fragments.add(directSendCartFragment)
        // Pages and titles go to the pager in tab order, so index 0 is the shop page and index 1
        // the direct-send page, matching the indexes used by onPageSelected, the edit button and
        // changeTabText.
        requireView().findViewById<VelveVoTopTabViewPager>(R.id.viewPager)
            .initViewPager(childFragmentManager, fragments, titles)
        requireView().findViewById<VelveVoTopTabViewPager>(R.id.viewPager).viewPager.currentItem =
            currentItem
        // On each page switch the shared edit button mirrors that page: it is hidden when the
        // page's list is empty, labelled 完成 while the page is in edit state and 编辑 otherwise. The
        // listener also keeps currentItem in step with the visible page.
        requireView().findViewById<VelveVoTopTabViewPager>(R.id.viewPager).viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                var listSize = 0
                var isEdit = false
                when (position) {
                    0 -> {
                        listSize = deliveryCartFragment.list.size
                        isEdit = deliveryCartFragment.isEditState
                        currentItem = 0
                    }
                    1 -> {
                        listSize = directSendCartFragment.list.size
                        isEdit = directSendCartFragment.isEditState
                        currentItem = 1
                    }
                }
                if (listSize > 0) {
                    requireView().findViewById<TextView>(R.id.cart_edit).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.cart_edit).visibility = View.GONE
                }
                if (isEdit) {
                    requireView().findViewById<TextView>(R.id.cart_edit).text = "完成"
                } else {
                    requireView().findViewById<TextView>(R.id.cart_edit).text = "编辑"
                }
            }
        })

        // A back arrow is shown only when the host is CartActivity, and it delegates to the host
        // activity's clickBack.
        if (this.activity is CartActivity) {
            requireView().findViewById<ImageView>(R.id.cart_back).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.cart_back).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    velveVoActivity.clickBack()
                }

            })
        }
        // The edit button passes its current label to the visible page's changeEdit, so that page
        // decides its new mode. The page is chosen by the pager's own currentItem, not by the
        // field.
        requireView().findViewById<TextView>(R.id.cart_edit).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                when (requireView().findViewById<VelveVoTopTabViewPager>(R.id.viewPager).viewPager.currentItem) {
                    0 -> {
                        deliveryCartFragment.changeEdit(
                            requireView().findViewById<TextView>(
                                R.id.cart_edit
                            ).text.toString()
                        )
                    }
                    1 -> {
                        directSendCartFragment.changeEdit(
                            requireView().findViewById<TextView>(
                                R.id.cart_edit
                            ).text.toString()
                        )
                    }
                }
            }
        })
        // Tab titles are written after initViewPager, so the tabs already exist when getTabAt
        // runs.
        initTabText()
    }

    /**
     * Positive counts show the badge, capped for display: 150 shows 99+ and 5 shows 5. Zero or a
     * negative count hides the badge.
     */
    fun changeMsgCount(count: Int) {
        if (count > 0) {
            requireView().findViewById<TextView>(R.id.tv_unread_num).visibility = View.VISIBLE
            if (count > 99) {
                requireView().findViewById<TextView>(R.id.tv_unread_num).text = "99+"
            } else {
                requireView().findViewById<TextView>(R.id.tv_unread_num).text = count.toString()
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_unread_num).visibility = View.GONE
        }
    }

    /**
     * 只为了初始化购物车的时候展示题目-
     */
    private fun initTabText() {
        // A title is written only when the stored count parses to a positive number; otherwise the
        // plain title from initViewPagers stays. For example, sp_cart_num "7" gives 示例商城商品(7).
        val shoppingCartNum = getSharedPreString("sp_cart_num", "")
        val noShoppingCartNum = getSharedPreString("sp_cart_ds_num", "")
        if (!shoppingCartNum.isEmpty() && shoppingCartNum.toInt() > 0) {
            requireView().findViewById<VelveVoTopTabViewPager>(R.id.viewPager)
                .tabLayout.getTabAt(0)!!.setText("示例商城商品(" + shoppingCartNum + ")")
        }
        if (!noShoppingCartNum.isEmpty() && noShoppingCartNum.toInt() > 0) {
            requireView().findViewById<VelveVoTopTabViewPager>(R.id.viewPager)
                .tabLayout.getTabAt(1)!!.setText("厂商直送商品(" + noShoppingCartNum + ")")
        }
    }

    /**
     * 一个tab 的数量变化时,需要调用这个方法
     */
    fun changeTabText(index: Int, count: Int) {
        // Rewrites one tab's title and stores the new count, so a later checkCurrentItem or
        // initTabText sees it. For example, changeTabText(1, 4) titles tab 1 厂商直送商品(4) and stores
        // "4" under sp_cart_ds_num. A count of 0 restores the bare title and stores "0", and any
        // index other than 0 or 1 does nothing.
        when (index) {
            0 -> {
                if (count == 0) {
                    requireView().findViewById<VelveVoTopTabViewPager>(R.id.viewPager).tabLayout.getTabAt(
                        0
                    )!!.setText("示例商城商品")
                } else {
                    requireView().findViewById<VelveVoTopTabViewPager>(R.id.viewPager).tabLayout.getTabAt(
                        0
                    )!!.setText("示例商城商品($count)")
                }
                putSharedPreString("sp_cart_num", "" + count)
            }
            1 -> {
                if (count == 0) {
                    requireView().findViewById<VelveVoTopTabViewPager>(R.id.viewPager).tabLayout.getTabAt(
                        1
                    )!!.setText("厂商直送商品")
                } else {
                    requireView().findViewById<VelveVoTopTabViewPager>(R.id.viewPager).tabLayout.getTabAt(
                        1
                    )!!.setText("厂商直送商品($count)")
                }
                putSharedPreString("sp_cart_ds_num", "" + count)
            }
        }


    }

    fun changeCartEditVisibility(visibility: Int) {
        // The given visibility is applied first, but for tab 0 or 1 the visible page overrides it.
        // The button is GONE if that page's list is empty, and VISIBLE if the list has items or
        // the page has not been created yet. Only a currentItem outside 0 and 1 keeps the
        // argument.
        requireView().findViewById<TextView>(R.id.cart_edit).visibility = visibility
        if (currentItem == 0) {
            if (::deliveryCartFragment.isInitialized) {
                if (deliveryCartFragment.list.size == 0) {
                    requireView().findViewById<TextView>(R.id.cart_edit).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.cart_edit).visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<TextView>(R.id.cart_edit).visibility = View.VISIBLE
            }
        }

        if (1 == currentItem) {
            if (::directSendCartFragment.isInitialized) {
                if (directSendCartFragment.list.size == 0) {
                    requireView().findViewById<TextView>(R.id.cart_edit).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.cart_edit).visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<TextView>(R.id.cart_edit).visibility = View.VISIBLE
            }

        }

    }

    /**
     * This label is the text the edit click later passes to the visible page's changeEdit.
     */
    fun changeCartEditText(text: String) {
        requireView().findViewById<TextView>(R.id.cart_edit).text = text
    }

    private fun loadData() {
        // Pages the pager has not added yet load their lists themselves once created.
        if (!deliveryCartFragment.isAdded) return
        deliveryCartFragment.loadData()
        // The direct-send page is told whether it is the visible tab while it loads.
        directSendCartFragment.loadData(currentItem == 1)
    }

    /**
     * Only stores the index: the pager moves to it at the next initViewPagers, and onCreateView
     * uses it to decide the direct-send dialog.
     */
    fun setCurrentIndex(currentItemFrom: Int) {
        currentItem = currentItemFrom
    }


}
