/*
 * Covers the controlled-price area. The first test calls the React Native bridge module as the
 * page's script would. It follows the bridge into the area screen, opens a brand from the
 * applicable tab and applies for it. It then checks the server's brandApplications table and the
 * reviewing tab. The second test seeds 24 extra joined brands and checks that scrolling to the end
 * of the joined tab brings in the rest. The tall h4000dp screen lets more recycler rows be laid
 * out, so rows such as position 3 have view holders.
 */
package com.belteno.ccb

import android.view.View
import com.erp.ccb.activity.Product2Activity
import com.erp.ccb.activity.home.ControlAreaActivity
import com.erp.ccb.reactnative.RNBridgeModule
import com.erp.ccb.view.VelveVoTopTabScrollViewPager
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.google.gson.JsonObject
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
        // A serviceType of "2" with product p1 is expected to start Product2Activity, as the next
        // assertion checks.
        bridge.gotoGoodsDetail(Arguments.createMap().apply { putString("serviceType", "2"); putString("productId", "p1") })
        settle()
        assertEquals(Product2Activity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // This bridge call opens the area screen, which the test picks up next.
        bridge.gotoMyControlAreaPrice()
        settle()

        val area = next(main)
        val tabs = area.findViewById<VelveVoTopTabScrollViewPager>(R.id.viewPager)
        // Tab index 3 holds the applicable brands.
        tabs.viewPager.currentItem = 3
        settle()
        // the applicable brands show their banners under their owners' headers: 脆脆 (the mall's), then 柔云 (a supplier's)
        val applicable = (tabs.viewPager.adapter as FragmentViewPagerAdapter).getItem(3)
        // Adapter position 3 counts the owner headers as rows. The assertion on the opened page
        // checks that it is the supplier's brand.
        applicable.requireView().findViewById<VelveVoRecyclerView>(R.id.recyclers).recyclerView
            .findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        settle()
        val brand = next(area)
        assertTrue(texts(brand).toString(), "柔云" in texts(brand))
        brand.findViewById<View>(R.id.brand_apply).performClick()
        // Confirms the apply dialog, and the request goes to the server.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pub_dialog_confirm).performClick()
        settle()
        // The server state is locked while it is read, as every access to it in these tests does.
        synchronized(server.state()) {
            // Store s1 must now hold an application for brand b4.
            assertTrue(server.state().table("brandApplications").any { it["storeId"].asString == "s1" && it["brandId"].asString == "b4" })
        }
        brand.finish()
        // Tab 1 is the reviewing tab, which should now count one application and list the brand.
        tabs.viewPager.currentItem = 1
        settle()
        assertTrue(texts(area).toString(), "审核中(1)" in texts(area) && "柔云" in texts(area))
    }

    @Test
    fun joinedBrandsBeyondTheFirstPageLoadWhenScrolledToTheEnd() {
        next(login())
        synchronized(server.state()) {
            // Ids 10 to 33 give 24 brands. Each gets an application with approveStatus "2", which
            // the test expects to place it on the joined tab.
            for (i in 10 until 34) {
                server.state().table("brands").add(JsonObject().apply {
                    addProperty("id", "b$i"); addProperty("name", "品牌$i"); addProperty("owner", "柔云纸业")
                    addProperty("imgUrl", "/files/img/brand-b4.png"); addProperty("restricted", true); addProperty("bizType", "2")
                })
                server.state().table("brandApplications").add(JsonObject().apply {
                    addProperty("id", "ba$i"); addProperty("storeId", "s1"); addProperty("brandId", "b$i"); addProperty("bizType", "2")
                    addProperty("approveStatus", "2"); addProperty("createTime", "2025-01-10 10:00:00"); addProperty("createUserName", "张店长")
                })
            }
        }
        val area = open(ControlAreaActivity::class.java)
        // the joined tab: 脆脆 and the 24 brands above
        val joined = (area.findViewById<VelveVoTopTabScrollViewPager>(R.id.viewPager).viewPager.adapter as FragmentViewPagerAdapter)
            .getItem(0).requireView().findViewById<VelveVoRecyclerView>(R.id.recyclerView)
        // Scrolling to the last row is what triggers loading the next page.
        joined.recyclerView.scrollToPosition(joined.recyclerView.adapter!!.itemCount - 1)
        settle()
        // 25 is the one brand already joined plus the 24 seeded here, so the later rows were
        // fetched after the scroll.
        assertEquals(25, joined.adapter!!.itemCount)
    }
}
