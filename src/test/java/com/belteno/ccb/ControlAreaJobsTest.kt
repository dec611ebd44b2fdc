package com.belteno.ccb

import android.view.View
import com.erp.ccb.activity.Product2Activity
import com.erp.ccb.reactnative.RNBridgeModule
import com.erp.ccb.view.VelveVoTopTabScrollViewPager
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.velvevo.application.base.helper.viewpager.FragmentViewPagerAdapter
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The controlled-price brands, from the tab's React Native page through its bridge. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class ControlAreaJobsTest : MineJobTest() {

    @Test
    fun aBrandAppliedForMovesToReviewing() {
        val main = next(login())
        click(main, R.id.navigation_control_area)
        // no JavaScript runs here: the bridge is called as the page's script calls it
        val bridge = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!
            .getNativeModule(RNBridgeModule::class.java)!!
        bridge.gotoGoodsDetail(Arguments.createMap().apply { putString("serviceType", "2"); putString("productId", "p1") })
        settle()
        assertEquals(Product2Activity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        bridge.gotoMyControlAreaPrice()
        settle()

        val area = next(main)
        val tabs = area.findViewById<VelveVoTopTabScrollViewPager>(R.id.viewPager)
        tabs.viewPager.currentItem = 3
        settle()
        // the applicable brands show their banners under their owners' headers: 脆脆 (the mall's), then 柔云 (a supplier's)
        val applicable = (tabs.viewPager.adapter as FragmentViewPagerAdapter).getItem(3)
        applicable.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclers).recyclerView
            .findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        settle()
        val brand = next(area)
        assertTrue(texts(brand).toString(), "柔云" in texts(brand))
        brand.findViewById<View>(R.id.brand_apply).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pub_dialog_confirm).performClick()
        settle()
        synchronized(server.state()) {
            assertTrue(server.state().table("brandApplications").any { it["storeId"].asString == "s1" && it["brandId"].asString == "b4" })
        }
        brand.finish()
        tabs.viewPager.currentItem = 1
        settle()
        assertTrue(texts(area).toString(), "审核中(1)" in texts(area) && "柔云" in texts(area))
    }
}
