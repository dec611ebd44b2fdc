/*
 * Builds every activity declared in the app's manifest under Robolectric and reports, in one
 * assertion, each one that throws or shows no layout. The test first logs in through JobTest, then
 * reads two order ids from the backend server's state and passes them to extras() for the screens
 * that load an order. For each manifest entry it strips the package prefix to get a key, then
 * looks that key up in three tables: the extras map, the links map and the noLayout set. It then
 * runs the activity through setup and teardown. Failures are collected instead of thrown, so one
 * run lists every broken screen.
 */
package com.belteno.ccb

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import com.velvevo.erp.ccb.OCBean
import com.velvevo.erp.ccb.TDetailBean
import com.velvevo.erp.ccb.TraceBean
import com.velvevo.erp.ccb.TraceDirBean
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Every activity of the manifest opens, with the extras its callers pass, without a crash and with its layout. */
@RunWith(RobolectricTestRunner::class)
class AllScreensTest : JobTest() {

    /**
     * Puts each pair into the Bundle with the putter that matches its runtime type. The order of
     * the branches matters: Bundle is itself Parcelable, so it must be tested before the
     * Parcelable branch or it would be stored with putParcelable. A value of any type not listed,
     * such as a Long or a plain List, falls through the when and is left out of the Bundle without
     * an error.
     */
    private fun b(vararg kv: Pair<String, Any>) = Bundle().apply {
        // The ArrayList branch can only check the erased type, so the cast to ArrayList<String> is
        // unchecked; every list passed in here holds strings.
        @Suppress("UNCHECKED_CAST")
        for ((k, v) in kv) when (v) {
            is String -> putString(k, v)
            is Boolean -> putBoolean(k, v)
            is Int -> putInt(k, v)
            is Bundle -> putBundle(k, v)
            is Parcelable -> putParcelable(k, v)
            is ArrayList<*> -> putStringArrayList(k, v as ArrayList<String>)
        }
    }

    /** The extras the callers build, by class name less "com.erp.ccb.activity."; screens not here take none. */
    private fun extras(delivery: String, direct: String): Map<String, Bundle> {
        // Media and document URLs point at the backend server started for the test, so screens
        // that load an image, video or PDF fetch it from that server.
        val files = server.baseUrl() + "/files"
        // The train list and train detail screens each appear under two keys below, so these
        // Bundles are built once and shared.
        val train = b("courseCategoryId" to "tc1", "name" to "产品知识", "grandParentName" to "", "place" to "0")
        val course = b("courseCategoryId" to "cw1", "name" to "饮料陈列技巧", "grandParentName" to "产品知识", "place" to "0",
            "courseware_type" to "1", "parentId" to "tc11")
        // Shared by ADDetailActivity and BrandProListActivity.
        val ad = b("BUNDLE_EVENT_URL" to "https://api.store.example/product/mt1/", "BUNDLE_EVENT_ID" to "mt1",
            "BUNDLE_EVENT_DETAIL_URL" to "$files/img/topic-mt1.png", "BUNDLE_EVENT_TITLEBAR_NAME" to "夏日饮品节")
        // Used for both the home and mine NewProSelectionActivity keys.
        val newPro = b("BUNDLE_PRO_NEW_URL" to "http://api.mall.example/product/material", "BUNDLE_PRO_NEW_ID" to "mt1")
        val web = b("BUNDLE_EVENT_WEB_VIEW_URL" to "$files/img/topic-mt1.png")
        // Shared by the two direct product detail screens.
        val direct2 = b("productId" to "p8", "supplierId" to "sp1", "service" to "service")
        // One tracking entry, placed into both TraceBean and TraceDirBean below, so both trace
        // detail screens have a list with one element to show.
        val trace = TDetailBean("已发货", false, "1", "2025-01-01 10:00:00")
        // Shared by DirReturnInputReasonActivity and the four del return screens. The id is the
        // delivery order id read from the server, so these screens load a real order.
        val returns = b("id" to delivery, "returnId" to "", "return_select_pro_list" to "", "returnType" to "3",
            "isShadeEditButton" to true)
        // Every filter condition is empty, so the filter screen opens with nothing selected.
        val filter = b("from" to "NewProListActivity", "productCondition" to "", "productCategoryName" to "",
            "productCategoryCode" to "", "productBrandName" to "", "productBrandId" to "", "productPropertyName" to "",
            "productPropertyId" to "", "havingStock" to "")
        // A key only matches when it equals the manifest class name after "com.erp.ccb.activity."
        // is removed. Classes in other packages therefore keep their full name here, and a screen
        // whose key is missing or misspelt is launched with no extras at all.
        return mapOf(
            "com.belteno.ccb.train.TrainADDetailActivity" to b("courseCategoryId" to "cw1"),
            "com.belteno.ccb.train.TrainDetailActivity" to course,
            "com.belteno.ccb.train.TrainListActivity" to train,
            "mine.train.TrainADDetailActivity" to b("courseCategoryId" to "cw1"),
            "mine.train.TrainDetailActivity" to course,
            "mine.train.TrainListActivity" to train,
            "CommonRNActivity" to b("ComponentName" to "RedHouseRN", "Bundle" to Bundle()),
            "DirectProDetail2Activity" to direct2,
            "ImageActivity" to b("imageUrls" to arrayListOf("$files/img/sm1-a.png"), "currentItem" to 0),
            "PlatformBusinessesActivity" to b("suppliderId" to "sp1", "suppliderName" to "华东直供", "tel" to "021-60000001"),
            "ProFilterActivity" to filter,
            "Product2Activity" to b("productId" to "p3"),
            "ProductActivity" to b("productId" to "p1"),
            "VideoActivity" to b("url" to "$files/video/cw1.mp4"),
            "WebViewH5Activity" to b("BUNDLE_EVENT_WEB_VIEW_URL" to "http://h5.mall.example/#/"),
            "WebViewTitleActivity" to b("BUNDLE_EVENT_WEB_VIEW_URL" to "$files/img/topic-mt1.png",
                "BUNDLE_EVENT_WEBVIEW_TITLE" to "商城售后流程"),
            "WebviewActivity" to web,
            "analysis.MetaAnalysisActivity" to b("orderType" to "cart", "ids" to ""),
            "analysis.MetaAnalysisDetailActivity" to b("reserveId" to "", "orderType" to "cart", "ids" to "", "id" to "b1",
                "title" to "清泉", "from" to "BrandFragment"),
            "home.ADDetail2Activity" to b("BUNDLE_EVENT_ID" to "mt1"),
            "home.ADDetailActivity" to ad,
            "home.BrandProListActivity" to ad,
            "home.ControlApDetailActivity" to b("productId" to "b3", "orderType" to "1", "biz_type" to "1", "brandName" to "山野"),
            "home.DirectProDetailActivity" to direct2,
            "home.DirectPromotionProListActivity" to b("promotionId" to "pr1", "promotionName" to "满100减10",
                "productList" to "[\"p8\",\"p9\"]"),
            "home.FlipperWebActivity" to b("BUNDLE_EVENT_WEB_VIEW_URL" to "$files/img/topic-mt1.png",
                "BUNDLE_EVENT_WEBVIEW_TYPE" to "2"),
            "home.HotPromoteListActivity" to b("httpUrl" to "http://api.mall.example/product/promotionProduct/"),
            "home.NewProListActivity" to b("httpUrl" to "http://api.mall.example/product/categoryProduct/"),
            "home.NewProSelectionActivity" to newPro,
            "mine.NewProSelectionActivity" to newPro,
            "home.PurchaseProListActivity" to b("BUNDLE_EVENT_ID" to "fs1"),
            "home.TypeProListActivity" to b("BUNDLE_PRO_IS_BRAND" to true, "BUNDLE_PRO_CATEGORY_CODE" to "0101",
                "BUNDLE_PRO_CATEGORY_NAME" to "碳酸饮料", "BUNDLE_PRO_IS_ID" to "b1"),
            "material.ProListMaterialActivity" to b("id" to "sm1"),
            "material.ProductMaterialActivity" to b("productId" to "p1"),
            "mine.ModifyPasswordActivity" to b("TITLE_BAR_NAME" to "修改登录密码",
                "MODIFY_PASSWORD_URL" to "https://appapi.vendor.example/user/updatePassword/"),
            "mine.PaySuccessActivity" to b("orderType" to "3", "orderId" to "", "orderAmount" to "199.00"),
            "mine.WebviewStretchActivity" to b("imageUrl" to "$files/img/license-s1.png"),
            "mine.address.AddressEditAddActivity" to b("id" to "", "subCustomerId" to "s1"),
            "mine.address.AddressListActivity" to b("subCustomerId" to "s1", "receiveAddressId" to "ADDRESS_ITEM_IS_NOT_CLICK"),
            "mine.bank.BankEditAddActivity" to b("BUNDLE_BANK_ID" to "", "isShowDefault" to true),
            "mine.bank.BankListActivity" to b("BUNDLE_BANK_ID" to "", "BUNDLE_BANK_NAME" to "", "BUNDLE_BANK_PHONE" to "",
                "isShowDefault" to false, "bankNo" to ""),
            "mine.coupon.CouponProListActivity" to b("couponId" to "g1"),
            "mine.coupon.CouponSelectActivity" to b("orderStatus" to "", "ids" to "", "id" to direct, "couponIds" to "",
                "isFromDeliveryOrderDetailActivity" to true),
            "mine.customer.CustomerManagerActivity" to b("id" to "", "admin" to ""),
            "mine.customer.ProvinceCityActivity" to b("provinceCityUrl" to "https://appapi.shop.example/tree/region/"),
            "mine.customer.SupplierAddActivity" to b("id" to "", "status" to ""),
            "mine.delivery.AttachmentActivity" to b("orderId" to delivery, "productId" to "p1"),
            "mine.delivery.AttachmentDetailActivity" to b("name" to "说明书.pdf", "type" to "pdf",
                "url" to "$files/doc/manual.pdf", "size" to "1M"),
            "mine.delivery.DeliveryOrderDetailActivity" to b("from" to "DeliveryOrderActivity", "id" to delivery,
                "orderStatus" to "13"),
            "mine.delivery.DeliveryOrderDetailsActivity" to b("orderStatus" to "13", "id" to delivery, "products" to delivery),
            "mine.delivery.PreviewActivity" to b("fileName" to "说明书.pdf", "fileType" to "pdf"),
            "mine.direct.DirectOrderDetailActivity" to b("from" to "DirectSendOrderActivity", "id" to direct,
                "send_type" to "1", "orderStatus" to "13"),
            "mine.direct.DirectOrderDetailListActivity" to b("orderStatus" to "13", "products" to direct, "benefits" to "",
                "id" to direct, "isService" to "0"),
            "mine.direct.DirectSendFilterActivity" to b("from" to "DirectSendOrderActivity", "orderType" to "1", "code" to "",
                "createEmpName" to "", "provOrderNo" to "", "supplier" to "", "supplierName" to "", "start" to "",
                "end" to "", "status" to ""),
            "mine.member.MemberPlusSelectActivity" to b("availableBalance" to "5000.00", "maturityDate" to "",
                "storeName" to "一号店", "isMember" to false),
            "mine.onlycode.OCResultActivity" to b("oc_value" to "UC0001",
                "oc_bean" to OCBean("100005", "商品", "北京仓", "一号店", "2025-01-02 10:00:00", "DD20250101001")),
            "mine.order.OrderCashActivity" to b("orderId" to direct, "transferAmount" to "100.00",
                "availableBalance" to "5000.00", "maturityTime" to "2099-12-31 23:59:59", "payOrderType" to "2"),
            "mine.order.PayTypeSelectActivity" to b("transferAmount" to "100.00", "availableBalance" to "5000.00",
                "payOrderType" to "1"),
            "mine.preManager.MetaAnalysisPreActivity" to b("reserveId" to "rv1", "orderType" to "", "ids" to ""),
            "mine.preManager.PreCartActivity" to b("reserveId" to "rv1"),
            "mine.preManager.PreOrderDetailActivity" to b("preOrderId" to "", "reserveId" to "rv1"),
            "mine.preManager.PreOrderFilterActivity" to b("from" to "PreOrdApplyActivity", "createEmpName" to "",
                "preOrderCode" to "", "begDate" to "", "endDate" to ""),
            "mine.preManager.PreProductDetailActivity" to b("from" to "PreOrdProductActivity", "reserveId" to "rv1",
                "reserveProductId" to "p5"),
            "mine.recharge.RechargeApplyActivity" to b("from" to "RechargeSelectActivity", "recharge_money" to "100"),
            "mine.recharge.RechargeOtherPayActivity" to b("BUNDLE_PAY_OTHER_TYPE" to "1", "qrCodeImgUrl" to "",
                "paymentId" to "", "BUNDLE_PAY_OTHER_AMOUNT" to "100"),
            "mine.recharge.RechargePayInfoActivity" to b("RECHARGE_ID" to "", "payType" to "1"),
            "mine.returns.DirReturnApplyProListActivity" to b("id" to direct, "return_select_pro_list" to "", "returnType" to "1"),
            "mine.returns.DirReturnCheckInfoActivity" to b("returnId" to ""),
            "mine.returns.DirReturnInputReasonActivity" to returns,
            "mine.returns.ReturnInfoHistoryListActivity" to b("returnId" to ""),
            "mine.returns.ReturnSalesFilterActivity" to b("code" to ""),
            "mine.returns.ReturnSalsesListActivity" to b("id" to delivery),
            "mine.returns.ReturnTransportInfoActivity" to b("returnId" to ""),
            "mine.returns.ReturnTypeActivity" to b("id" to delivery, "isDirectOrder" to false),
            "mine.returns.del.DelReturnApplyProListActivity" to returns,
            "mine.returns.del.DelReturnCheckInfoActivity" to b("returnId" to ""),
            "mine.returns.del.DelReturnEditProListActivity" to returns,
            "mine.returns.del.DelReturnInputReasonActivity" to returns,
            "mine.returns.del.DelReturnSelectProListActivity" to returns,
            "mine.trace.TraceDetailActivity" to b("trace_index" to 1, "trace_bean" to TraceBean("t1", "1", "SO1", "北京仓",
                "", 1, "顺丰", "SF1", "朝阳路1号", listOf(trace))),
            "mine.trace.TraceDirDetailActivity" to b("trace_index" to 1,
                "trace_bean" to TraceDirBean("1", "顺丰", "SF1", "朝阳路1号", listOf(trace))),
            "mine.trace.TraceDirListActivity" to b("id" to direct),
            "mine.trace.TraceListActivity" to b("id" to delivery),
            "mine.trace.TraceSubOrderDetailActivity" to b("sub_order_id" to delivery),
            "msg.PushDetailActivity" to b("push_message_id" to "m1", "message_type" to "1"),
            "com.velvevo.chat.ChatActivity" to b("conversation_id" to "admin"),
        )
    }

    /** The links the pass-through screens parse (a push message; the pay page's return). */
    private val links = mapOf(
        "msg.PushActivity" to "xhm://push?pushMessageId=m1&messageType=1&jumpToPage=2&jumpToId=p3",
        "TransparentActivity" to "xhm://pay?status=1",
    )

    /** WeChat's answer screen: it has no layout of its own and waits for WeChat's reply. */
    private val noLayout = setOf("com.belteno.ccb.wxapi.WXEntryActivity")

    /**
     * Screens are opened one at a time in manifest order within one test, so they share the
     * logged-in session and the server state.
     */
    @Test
    fun everyScreenOpens() {
        // Logging in comes first so that the server context read on the next line holds this
        // account's orders.
        next(login())
        // The state object serves as the lock while the orders are read. toList() copies them into
        // a new list, so the code below never iterates the live collection.
        val orders = synchronized(server.state()) { server.state().ctx("u2", "s1").list("orders").toList() }
        // The first order with orderType "1" supplies the delivery id and the first with "2"
        // supplies the direct id. If either type is missing, first() throws and the test fails
        // before any screen is built.
        val extras = extras(orders.first { it["orderType"].asString == "1" }["id"].asString,
            orders.first { it["orderType"].asString == "2" }["id"].asString)
        val failures = mutableListOf<String>()
        // GET_ACTIVITIES fills in the manifest's activity entries. This includes screens no caller
        // reaches in the test, such as WXEntryActivity.
        val screens = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities
        for (info in screens) {
            // For example "com.erp.ccb.activity.mine.PaySuccessActivity" becomes
            // "mine.PaySuccessActivity". A name without that prefix is left unchanged.
            val key = info.name.removePrefix("com.erp.ccb.activity.")
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(info.name) as Class<Activity>
            val intent = Intent(app, cls)
            // A screen with no entry gets a bare explicit Intent, which is what "screens not here
            // take none" relies on.
            extras[key]?.let { intent.putExtras(it) }
            // The pass-through screens read their input from the Intent's data URI rather than
            // from extras.
            links[key]?.let { intent.data = Uri.parse(it) }
            // Anything thrown while the screen is built, settled, checked or torn down is recorded
            // and the loop moves on to the next screen.
            try {
                // setup() drives the activity through create, start, postCreate, resume and
                // becoming visible, so a crash in any of these callbacks lands in the catch.
                val controller = Robolectric.buildActivity(cls, intent).setup()
                settle(10)
                // The activity is read after settling, so the check below sees any views added by
                // work that settle(10) let finish.
                val activity = controller.get()
                val content = activity.findViewById<ViewGroup>(android.R.id.content)
                // A screen that finished itself during setup is not checked, and neither are the
                // noLayout screens. Any other screen fails if its content frame has no child or
                // its decor view is not shown, which covers both an empty setContentView and a
                // hidden window.
                if (!activity.isFinishing && key !in noLayout && (content.childCount == 0 || !activity.window.decorView.isShown)) {
                    failures += "$key: no layout shown"
                }
                // Tears the activity down so the next screen starts without it still resumed. If
                // an exception is thrown earlier, this line is skipped.
                controller.pause().stop().destroy()
            } catch (t: Throwable) {
                // The full stack trace goes to stderr for debugging, while the failure list keeps
                // one line per screen.
                System.err.println("AllScreensTest: $key"); t.printStackTrace()
                // Follows getCause() until it returns null and keeps the innermost throwable. For
                // example, a RuntimeException wrapping an InvocationTargetException wrapping a
                // NullPointerException is reported as the NullPointerException.
                val root = generateSequence(t) { it.cause }.last()
                // Points at the first frame in a class whose name starts with "com.", which skips
                // framework and Robolectric frames. If no frame matches, "null" is printed.
                failures += "$key: $root at ${root.stackTrace.firstOrNull { it.className.startsWith("com.") }}"
            }
        }
        // With, say, 2 failures among 120 activities, the message starts "2 of 120 screens fail:"
        // and then lists one line per failure.
        assertTrue("${failures.size} of ${screens.size} screens fail:\n" + failures.joinToString("\n"), failures.isEmpty())
    }
}
