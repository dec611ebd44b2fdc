/*
 * Tests the Mine area's store screens: store info, the store list and search, delivery addresses,
 * staff management, cache clearing and the privacy pages. Each test starts from mine(), with admin
 * = true where admin-only entries are needed, and walks screens with click, clickText and next.
 * Picker dialogs are answered with wheel(index), and results from a picker screen are passed back
 * with result. Effects are checked on the server, read under a lock on its state, and on the texts
 * of the screen the test came back to.
 */
package com.belteno.ccb

import android.Manifest
import android.app.Activity
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.TextView
import com.velvevo.pub.util.PUBLIC_DOWNLOAD_PATH
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Store info, stores, staff, delivery addresses and settings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp") // a tall screen: whole lists are laid out
class StoreJobsTest : MineJobTest() {

    /** On ProvinceCityActivity: the first province, its first city, the first district on the wheel. */
    private fun pickRegion(region: Activity) {
        val tree = region.findViewById<ExpandableListView>(R.id.ex_list)
        // Group 0 is the first province.
        tree.expandGroup(0)
        settle()
        // On the expanded list, view 1 is the first child row, since view 0 is the province
        // header.
        tree.performItemClick(tree.getChildAt(1), 1, 0)
        settle()
        wheel(0)
    }

    /**
     * Deep copies made under the state lock, so later server changes leave this snapshot as it is.
     */
    private fun addresses() = synchronized(server.state()) { server.state().ctx("u1", "s1").list("addresses").map { it.deepCopy() } }

    @Test
    fun deliveryAddressesAddOneDefaultAndDelete() {
        val main = mine(admin = true)
        clickText(main, "收货地址")
        val list = next(main)
        assertTrue(texts(list).toString(), "北京市北京市辖区朝阳区朝阳路1号" in texts(list))
        click(list, R.id.add_address)
        val edit = next(list)
        type(edit, R.id.address_receiver, "赵收货")
        type(edit, R.id.address_mobile_phone, "13900000009")
        click(edit, R.id.order_address)
        val region = next(edit)
        pickRegion(region)
        // Hands the region screen's result back to the edit screen, as a finished picker would.
        result(edit, region)
        edit.findViewById<TextView>(R.id.order_address_info_et).text = "东直门9号"
        click(edit, R.id.default_address_set_iv)
        click(edit, R.id.add_address)
        val saved = addresses()
        assertEquals(2, saved.size)
        assertEquals("110101", saved[1]["receiveRegionId"].asString)
        // The new address is second and is the default, and the original's flag drops to "0", so
        // only one default remains.
        assertEquals(listOf("0", "1"), saved.map { it["isDefault"].asString })
        // The list shows province, city, district and street joined with no separator.
        assertTrue(texts(list).toString(), "北京市北京市辖区东城区东直门9号" in texts(list))
    }

    @Test
    fun ownStoreInfoShowsTheStoresFields() {
        val main = mine()
        click(main, R.id.fragment_me_head)
        val info = texts(next(main))
        assertTrue(info.toString(), info.containsAll(listOf("一号店", "张店长", "13800000001", "朝阳路1号")))
    }

    @Test
    fun storesListedSearchedAndOpened() {
        val main = mine(admin = true)
        click(main, R.id.fragment_setting)
        val settings = next(main)
        click(settings, R.id.rl_supplier)
        val stores = next(settings)
        assertTrue(texts(stores).containsAll(listOf("一号店", "二号店")))
        click(stores, R.id.toolbar_right_img)
        type(stores, R.id.filter_search, "二号")
        click(stores, R.id.filter_search_tv)
        assertFalse(texts(stores).contains("一号店"))
        clickText(stores, "二号店")
        assertTrue(texts(next(stores)).containsAll(listOf("王经理", "13800000003", "南京路2号", "在用")))
    }

    @Test
    fun settingsClearTheCacheAndOpenThePrivacyDocuments() {
        val main = mine()
        click(main, R.id.fragment_setting)
        val settings = next(main)
        // A file placed in the download folder before clearing; the permission is granted so the
        // clear can delete it.
        val cached = File(PUBLIC_DOWNLOAD_PATH, "old.apk").apply { parentFile!!.mkdirs(); writeText("x") }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(settings, R.id.rl_clear_cache)
        assertEquals("缓存清除完成", lastToast())
        assertFalse(cached.exists())
        click(settings, R.id.rl_secret_polic)
        val policies = next(settings)
        click(policies, R.id.rl_secret_polic)
        val web = next(policies)
        // The privacy link opens the privacy page's URL in the web view.
        assertEquals("http://mall.shop.example/privacy/privacy.html", shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun staffAnAdminAddsAUserWithRoleAndStore() {
        val main = mine(admin = true)
        clickText(main, "本单位人员管理")
        val staff = next(main)
        assertTrue(texts(staff).toString(), texts(staff).containsAll(listOf("张店长", "李店员")))
        click(staff, R.id.toolbar_text)
        val user = next(staff)
        type(user, R.id.sub_customer_name, "钱店员")
        type(user, R.id.sub_customer_mobile_phone, "13900000011")
        click(user, R.id.user_permission)
        // Each wheel(1) takes the second option of the picker just opened; together they give role
        // r2 and store s2.
        wheel(1)
        click(user, R.id.data_permission)
        wheel(1)
        click(user, R.id.my_customer_supplier)
        wheel(1)
        click(user, R.id.customer_commit)
        // null if no user with that login was created, in which case the !! below fails.
        val added = synchronized(server.state()) { server.state().userByLogin("13900000011")?.deepCopy() }
        assertEquals("钱店员", added!!["name"].asString)
        assertEquals("r2", added["roleId"].asString)
        // storeIds is compared as its JSON text, so it must be an array holding exactly "s2".
        assertEquals("[\"s2\"]", added["storeIds"].toString())
        assertTrue(texts(staff).toString(), "钱店员" in texts(staff))
    }

    /** A clerk the admin sets to 停用 in 人员管理 no longer logs in. */
    @Test
    fun staffStoppedByTheAdminIsRefusedAtLogin() {
        val main = mine(admin = true)
        clickText(main, "本单位人员管理")
        val staff = next(main)
        clickText(staff, "李店员")
        val user = next(staff)
        click(user, R.id.toolbar_text)
        // Toggling the state icon sets the clerk to stopped before the commit.
        click(user, R.id.customer_state_iv)
        click(user, R.id.customer_commit)
        login()
        // Login then gets the stopped-account toast.
        assertEquals("该账号已停用", lastToast())
    }

    @Test
    fun staffEntryIsForAdminsOnly() {
        // Without admin, the staff entry is absent from Mine.
        assertFalse(texts(mine()).contains("本单位人员管理"))
    }
}
