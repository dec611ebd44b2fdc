/*
 * Drives the app's WeChat features under Robolectric and checks what they hand the WeChat OpenSDK.
 * Before each test, installWeChat installs a WeChat package that carries the signature read from
 * the SDK's own WXApiImplComm field. It also registers WeChatProvider under the SDK's provider
 * authority and clears the shared request log. The live-stream and customer-service tests then
 * look up their request by name in WeChatProvider.requests. The share test instead rebuilds the
 * SendMessageToWX.Req from the extras of the activity the SDK started. Navigation helpers such as
 * mine, login, open and settle come from MineJobTest.
 */
package com.belteno.ccb

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.erp.ccb.activity.Product2Activity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.velvevo.pub.util.getSharedPreString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * What the app hands the WeChat OpenSDK. WeChat itself, the host of these requests, is not here: the
 * test installs its package (with the signature the SDK checks) and records what reaches its provider.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class WeChatJobsTest : MineJobTest() {

    /** WeChat's request provider: notes each request's name and arguments. */
    class WeChatProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? {
            // The request name is the URI's last path segment and its arguments are the selection
            // args. A null args array is recorded as an empty list, and !! throws on a URI with no
            // path. Returning a null cursor gives the caller no rows.
            requests.add(uri.lastPathSegment!! to args.orEmpty().toList())
            return null
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * It lives in the companion so the test can read what the provider instance created by
             * Robolectric recorded. Being static, it outlives each test, which is why
             * installWeChat clears it.
             */
            val requests = mutableListOf<Pair<String, List<String>>>()
        }
    }

    /**
     * This runs before every test, so each test starts with WeChat installed and an empty request
     * log.
     */
    @Before
    fun weChatInstalled() = installWeChat()

    @Test
    fun liveStreamOpensTheMiniProgramWithTheLoginIdAndCode() {
        val main = mine()
        clickText(main, "直播")
        // single throws unless exactly one launchWXMiniprogram request was recorded, so a
        // duplicate launch also fails the test.
        val args = WeChatProvider.requests.single { it.first == "launchWXMiniprogram" }.second
        val code = getSharedPreString("sp_user_code", "")
        // The password parameter must carry the user code saved in shared preferences. Requiring
        // that code to be non-empty keeps an empty code from matching a bare password= parameter.
        assertTrue(code.isNotEmpty())
        // The whole page path with its query is matched as one argument. The message is the
        // recorded args list, so a mismatch shows what was actually sent.
        assertTrue(args.toString(), "pages/home/index?loginId=13800000002&password=$code&bizDeptId=s1&from=1" in args)
    }

    @Test
    fun aProductIsSharedAsAMiniProgramCardWithItsPageAndPicture() {
        next(login())
        val pro = open(Product2Activity::class.java, Intent(app, Product2Activity::class.java).putExtra("productId", "p1"))
        click(pro, R.id.pro_toolbar_menu)
        // The WeChat entry sits in the popup that the toolbar menu click opens, so it is reached
        // through the activity's popup window, not the activity's own views.
        pro.mPopupWindow.popupWindow.contentView.findViewById<View>(R.id.menu_we_chat).performClick()
        settle()
        // what reaches WeChat's share screen
        val req = SendMessageToWX.Req().apply { fromBundle(shadowOf(app).nextStartedActivity.extras) }
        val page = (req.message.mediaObject as WXMiniProgramObject).path // the SDK writes the page as goodsDetails.html
        // Only the prefix and the query are checked, so whatever suffix the SDK writes between
        // them does not matter.
        assertTrue(page, page.startsWith("subPackages/home/goodsDetails") && page.endsWith("?productId=p1"))
        assertEquals(pro.mProductBean.productName, req.message.title)
        // The card must carry a picture, which arrives as non-empty thumbnail bytes.
        assertTrue(req.message.thumbData.isNotEmpty())
    }

    @Test
    fun customerServiceOpensTheWeComChat() {
        val main = mine()
        clickText(main, "联系客服")
        // The customer-service choice is in the popup the click opened, taken as the latest popup
        // window Robolectric recorded.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.cl_csmy).performClick()
        settle()
        val args = WeChatProvider.requests.single { it.first == "openCustomerServiceChat" }.second
        // Both the corp id and the kf URL must appear among the recorded arguments of the single
        // openCustomerServiceChat request.
        assertTrue(args.toString(), "YOUR_CORP_ID" in args && "https://work.weixin.qq.com/kfid/YOUR_KF_ID" in args)
    }
}

/** Installs WeChat for the OpenSDK: its package with the signature the SDK checks, and its request provider (cleared). */
internal fun installWeChat() {
    // The signature is read by reflection from the SDK's non-public constant, so the installed
    // package matches the SDK's expected signature without the value being copied here.
    val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
        .apply { isAccessible = true }.get(null) as String
    // installPackage taking a PackageInfo is deprecated in Robolectric's shadow, and the
    // suppression only silences that warning.
    @Suppress("DEPRECATION")
    shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"
        // a version that takes mini-program cards, as WeChat's package states it
        applicationInfo = ApplicationInfo().apply {
            packageName = "com.tencent.mm"
            metaData = Bundle().apply {
                putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 671090490)
                putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity") // takes pay requests
            }
        }
        signatures = arrayOf(Signature(signature))
    })
    // The log is cleared before the provider is registered, so requests from an earlier test never
    // count in the next test's single lookups.
    WeChatJobsTest.WeChatProvider.requests.clear()
    // Registering under this authority routes the SDK's provider queries to WeChatProvider.query.
    Robolectric.setupContentProvider(WeChatJobsTest.WeChatProvider::class.java, "com.tencent.mm.sdk.comm.provider")
}
