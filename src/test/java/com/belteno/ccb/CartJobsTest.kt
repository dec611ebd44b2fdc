package com.belteno.ccb

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.erp.ccb.activity.MainActivity
import com.erp.ccb.activity.Product2Activity
import com.erp.ccb.activity.TransparentActivity
import com.erp.ccb.activity.mine.PaySuccessActivity
import com.erp.ccb.activity.mine.delivery.DeliveryOrderDetailActivity
import com.erp.ccb.activity.home.DirectPromotionProListActivity
import com.erp.ccb.activity.home.HotPromoteListActivity
import com.erp.ccb.activity.home.NewProListActivity
import com.erp.ccb.util.SerisePeriodDialog
import com.google.gson.JsonObject
import com.belteno.ccb.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp") // a tall screen: whole lists are laid out
class CartJobsTest : JobTest() {

    /** A fresh app process: no cart selection kept from an earlier screen. */
    @Before
    fun freshSelection() = com.erp.ccb.base.selectedHistoryList.clear()

    private fun cart(name: String = "cart") = server.state().let { s -> synchronized(s) { s.ctx("u2", "s1").list(name).toList() } }

    private fun putInCart(productId: String, qty: String, name: String = "cart", periodId: String = "") = server.state().let { s ->
        synchronized(s) {
            val p = s.find("products", productId)
            s.ctx("u2", "s1").list(name).add(JsonObject().apply {
                addProperty("id", "90" + productId.drop(1)); addProperty("productId", productId)
                addProperty("dcId", p.get("dcId")?.asString ?: ""); addProperty("supplierId", p.get("supplierId")?.asString ?: "")
                addProperty("periodId", periodId); addProperty("createTime", s.nowText()); addProperty("orderQty", qty)
            })
        }
    }

    /** The store has joined the paper brand (控价) that the period product 柔云抽纸 belongs to. */
    private fun joinThePaperBrand() = server.state().let { s -> synchronized(s) { s.table("brandApplications").add(JsonObject().apply {
        addProperty("id", "ba9"); addProperty("storeId", "s1"); addProperty("brandId", "b4"); addProperty("approveStatus", "2")
    }) } }

    /** From a product list, a single product through the quantity dialog, a series one through SeriseDialog; the lines land in the server's cart and the tabs' cart badge counts them. */
    @Test
    fun addToCartFromAList() {
        val main = next(login()) as MainActivity
        val list = open(HotPromoteListActivity::class.java, Intent(app, HotPromoteListActivity::class.java)
            .putExtra("httpUrl", "http://appapi.mall.example/product/hotProduct/"))
        rowOf(list.window.decorView, "清泉矿泉水 550ml").findViewById<View>(R.id.add_click).performClick(); settle()
        confirmQuantity("3")
        rowOf(list.window.decorView, "脆脆饼干 原味").findViewById<View>(R.id.add_click).performClick(); settle()
        val series = ShadowDialog.getLatestDialog().window!!.decorView // one attribute: its flavours named on one page
        assertTrue(shownTexts(series).toString(), shownTexts(series).containsAll(listOf("原味", "香辣")))
        near(series, "原味", R.id.add_click).performClick(); settle()
        confirmQuantity("2")
        assertEquals(listOf("p1" to "3", "p5" to "2"), cart().map { it["productId"].asString to it["orderQty"].asString })
        assertEquals("2", main.findViewById<TextView>(R.id.tv_cart_num).text.toString()) // the badge: the server's count of lines
    }

    /** Period "满减": a period product's add opens SerisePeriodDialog with the server's periods; a quantity for one period lands in the server's cart as that period's line (the store has joined its controlled brand). */
    @Test
    fun addAPeriodProductThroughItsDialog() {
        joinThePaperBrand()
        next(login())
        val list = open(NewProListActivity::class.java, Intent(app, NewProListActivity::class.java)
            .putExtra("httpUrl", "http://appapi.mall.example/product/categoryProduct/"))
        rowOf(list.window.decorView, "柔云抽纸 3层").findViewById<View>(R.id.add_click).performClick(); settle()
        val dialog = list.supportFragmentManager.fragments.filterIsInstance<SerisePeriodDialog>().single()
        assertTrue(shownTexts(dialog.requireView()).containsAll(listOf("第一期", "第二期")))
        near(dialog.requireView(), "第二期", R.id.add_click).performClick(); settle()
        confirmQuantity("2")
        assertEquals(listOf(Triple("p7", "pd2", "2")), cart().map { Triple(it["productId"].asString, it["periodId"].asString, it["orderQty"].asString) })
    }

    /** A series dialog still open when its screen is recreated (the device turned) closes, and the screen works on: both the series and the period kind. */
    @Test
    fun anOpenSeriesDialogClosesWhenItsScreenIsRecreated() {
        joinThePaperBrand()
        next(login())
        val screen = Robolectric.buildActivity(NewProListActivity::class.java, Intent(app, NewProListActivity::class.java)
            .putExtra("httpUrl", "http://appapi.mall.example/product/categoryProduct/")).setup()
        settle()
        try {
            for (name in listOf("脆脆饼干 原味", "柔云抽纸 3层")) {
                rowOf(screen.get().window.decorView, name).findViewById<View>(R.id.add_click).performClick(); settle()
                assertEquals(1, screen.get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>().size)
                screen.recreate(); settle()
                assertEquals(emptyList<DialogFragment>(), screen.get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>())
            }
        } finally {
            runCatching { screen.pause().stop().destroy() }
        }
    }

    /**
     * The quantity dialog's rules on a list's add: below the product's minimum the server's refusal is shown and the
     * dialog stays open for a correction; a product taking one decimal place keeps one of the typed "1.25"; above
     * 999999 the app caps the quantity with a toast (the server then answers with its stock, not the cap).
     */
    @Test
    fun theQuantityDialogsRules() {
        next(login())
        val list = open(NewProListActivity::class.java, Intent(app, NewProListActivity::class.java)
            .putExtra("httpUrl", "http://appapi.mall.example/product/categoryProduct/"))
        rowOf(list.window.decorView, "清泉可乐 330ml").findViewById<View>(R.id.add_click).performClick(); settle()
        val quantity = ShadowDialog.getLatestDialog()
        confirmQuantity("1")
        assertTrue(lastDialogTexts().toString(), lastDialogTexts().any { it.contains("起订量为2箱") })
        assertTrue(quantity.isShowing && cart().isEmpty())
        rowOf(list.window.decorView, "散装糖果").findViewById<View>(R.id.add_click).performClick(); settle()
        confirmQuantity("1.25")
        assertEquals(listOf("p4" to "1.2"), cart().map { it["productId"].asString to it["orderQty"].asString })
        rowOf(list.window.decorView, "清泉矿泉水 550ml").findViewById<View>(R.id.add_click).performClick(); settle()
        confirmQuantity("1000000")
        assertEquals("输入的数量最多为999999！", lastToast())
        assertTrue(lastDialogTexts().toString(), lastDialogTexts().any { it.contains("库存不足，当前库存500箱") })
        assertEquals(listOf("p4"), cart().map { it["productId"].asString })
    }

    private fun confirmQuantity(qty: String) {
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dialog_input).setText(qty)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick(); settle()
    }

    /** The mall cart lists the server's lines; a quantity change and unselecting recompute the total, clearing the invalid line deletes it. */
    @Test
    fun manageTheMallCart() {
        putInCart("p1", "3"); putInCart("p2", "2"); putInCart("p3", "1")
        val main = next(login()) as MainActivity
        main.findViewById<RadioButton>(R.id.navigation_cart).performClick(); settle()
        val root = main.findViewById<View>(R.id.cart_edit).parent as View // the cart tab
        assertTrue(shownTexts(root).toString(), shownTexts(root).containsAll(listOf("清泉矿泉水 550ml", "清泉可乐 330ml", "果园橙汁 1L", "失效商品(1)", "¥163.20")))
        near(root, "清泉可乐 330ml", R.id.add_click).performClick(); settle()
        confirmQuantity("4")
        assertEquals("4", cart().single { it["productId"].asString == "p2" }["orderQty"].asString)
        assertTrue(shownTexts(root).toString(), shownTexts(root).contains("¥254.40"))
        near(root, "清泉矿泉水 550ml", R.id.pro_select).performClick(); settle()
        assertTrue(shownTexts(root).toString(), shownTexts(root).contains("¥182.40"))
        near(root, "果园橙汁 1L", R.id.out_pro_clear).performClick(); settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pub_dialog_confirm).performClick(); settle()
        assertEquals(listOf("p1", "p2"), cart().map { it["productId"].asString })
    }

    /**
     * Series and period lines: the lines of a series (脆脆饼干 原味 / 香辣) and of a period product (柔云抽纸,
     * 第二期) stand under their product's row; one is deleted by a long press, one unselected and selected again,
     * and the settled order holds the plain, the series and the period line.
     */
    @Test
    fun seriesAndPeriodLinesInTheMallCart() {
        joinThePaperBrand()
        putInCart("p1", "3"); putInCart("p5", "1"); putInCart("p6", "1"); putInCart("p7", "2", periodId = "pd2")
        val main = next(login()) as MainActivity
        main.findViewById<RadioButton>(R.id.navigation_cart).performClick(); settle()
        val root = main.findViewById<View>(R.id.cart_edit).parent as View
        assertTrue(shownTexts(root).toString(), shownTexts(root).containsAll(listOf("原味", "香辣", "第二期", "¥322.00")))
        var line = near(root, "香辣", R.id.pro_select)
        while (line !is com.erp.ccb.fragment.cart.ProSeriseView) line = line.parent as View
        line.performLongClick(); settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_first).performClick(); settle()
        assertEquals(listOf("p1", "p5", "p7"), cart().map { it["productId"].asString })
        assertTrue(shownTexts(root).toString(), shownTexts(root).contains("¥266.00") && "香辣" !in shownTexts(root))
        near(root, "第二期", R.id.pro_select).performClick(); settle()
        assertTrue(shownTexts(root).toString(), shownTexts(root).contains("¥126.00"))
        near(root, "第二期", R.id.pro_select).performClick(); settle()
        click(main, R.id.cart_list_account)
        val detail = next(main)
        assertTrue(shownTexts(detail.window.decorView).toString(), shownTexts(detail.window.decorView).contains("¥284.00"))
        click(detail, R.id.commit_order)
        val order = server.state().let { s -> synchronized(s) { s.ctx("u2", "s1").list("orders").first { it["status"].asString == "0" } } }
        assertEquals(listOf("p1" to "", "p5" to "", "p7" to "pd2"), order["lines"].asJsonArray.map { it.asJsonObject.let { l -> l["productId"].asString to l["periodId"].asString } }.sortedBy { it.first })
        assertEquals("284.00", order["payAmount"].asString)
    }

    /** The direct-supply cart groups the server's lines by supplier and promotion, each supplier with its total; a quantity change reaches the server and the supplier's total. */
    @Test
    fun manageTheDirectSupplyCart() {
        putInCart("p8", "2", "supplierCart"); putInCart("p9", "5", "supplierCart"); putInCart("p10", "1", "supplierCart")
        val main = next(login()) as MainActivity
        val root = directCart(main)
        val shown = shownTexts(root)
        assertTrue(shown.toString(), shown.containsAll(listOf("华东直供", "满100减10", "¥246.00", "南方食品", "南方食品 软糖", "¥95.00")))
        near(root, "南方食品 软糖", R.id.tv_num).performClick(); settle()
        confirmQuantity("3")
        assertEquals("3", cart("supplierCart").single { it["productId"].asString == "p10" }["orderQty"].asString)
        assertTrue(shownTexts(root).toString(), shownTexts(root).contains("¥285.00"))
    }

    /** A direct-supply product unticked while editing is only marked for deletion: done editing, the supplier's settle still counts it. */
    @Test
    fun aProductUntickedWhileEditingTheDirectSupplyCartStaysInItsSettle() {
        val (main, root) = editingWithTheYoghurtUnticked()
        click(main, R.id.cart_edit)
        assertEquals("结算(2)", (near(root, "华东直供 苏打饼干", R.id.supplier_account) as TextView).text.toString())
    }

    /** A direct-supply product unticked right after part of its supplier was deleted while editing is only unmarked for deletion: done editing, the supplier's settle still counts it. */
    @Test
    fun aProductUntickedRightAfterAPartialDeleteWhileEditingStaysInItsSettle() {
        val (main, root) = editingWithTheYoghurtUnticked()
        click(near(root, "华东直供 苏打饼干", R.id.supplier_delete))
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.pub_dialog_confirm))
        assertEquals(listOf("p9"), cart("supplierCart").map { it["productId"].asString })
        near(root, "华东直供 酸奶 200g", R.id.pro_select).performClick(); settle()
        click(main, R.id.cart_edit)
        assertEquals("结算(1)", (near(root, "华东直供 酸奶 200g", R.id.supplier_account) as TextView).text.toString())
    }

    /** A promotion's product list open while its product is deleted from the direct-supply cart: its tips go back to what is still missing, its row to no quantity. */
    @Test
    fun aProductDeletedFromTheDirectSupplyCartLeavesItsPromotionsList() {
        putInCart("p9", "4", "supplierCart")
        val main = next(login()) as MainActivity
        val list = open(DirectPromotionProListActivity::class.java, Intent(app, DirectPromotionProListActivity::class.java)
            .putExtra("promotionId", "pr1").putExtra("promotionName", "满100减10").putExtra("productList", "[\"p9\"]"))
        val tips = list.findViewById<TextView>(R.id.promotion_tips)
        assertEquals("已满100.00元，已减10.00元", tips.text.toString())
        fun shownQty() = rowOf(list.window.decorView, "华东直供 酸奶 200g").findViewById<TextView>(R.id.tv_num).text.toString()
        assertEquals("4", shownQty())
        var line = near(directCart(main), "华东直供 酸奶 200g", R.id.pro_select)
        while (line !is com.erp.ccb.fragment.cart.ProDSCartView) line = line.parent as View
        line.performLongClick(); settle()
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.pub_dialog_confirm))
        assertTrue(cart("supplierCart").isEmpty())
        assertEquals("再买100.00元可减10.00元" to "", tips.text.toString() to shownQty())
    }

    /** The direct-supply cart holding 华东直供's 苏打饼干 and 酸奶, in edit state with the 酸奶 unticked. */
    private fun editingWithTheYoghurtUnticked(): Pair<MainActivity, View> {
        putInCart("p8", "2", "supplierCart"); putInCart("p9", "5", "supplierCart")
        val main = next(login()) as MainActivity
        val root = directCart(main)
        click(main, R.id.cart_edit)
        near(root, "华东直供 酸奶 200g", R.id.pro_select).performClick(); settle()
        return main to root
    }

    /** The cart tab on its direct-supply page (the cart's own pager: the home banner's pager shares the id mViewPager). */
    private fun directCart(main: MainActivity): View {
        main.findViewById<RadioButton>(R.id.navigation_cart).performClick(); settle()
        val root = main.findViewById<View>(R.id.cart_edit).parent as View
        root.findViewById<com.velvevo.application.base.view.VelveVoTopTabViewPager>(R.id.viewPager).viewPager.currentItem = 1; settle()
        return root
    }

    /** The cart summary by brand (amounts, quantities) as the server aggregates the selected lines, then one brand's products. */
    @Test
    fun cartSummaryByBrand() {
        putInCart("p1", "3"); putInCart("p2", "2"); putInCart("p4", "2")
        val main = next(login()) as MainActivity
        main.findViewById<RadioButton>(R.id.navigation_cart).performClick(); settle()
        click(main, R.id.cart_list_analyse)
        val summary = next(main)
        val brands = shownTexts(summary.window.decorView)
        assertTrue(brands.toString(), brands.containsAll(listOf("清泉", "¥163.20", "脆脆", "¥37.00")))
        near(summary.window.decorView, "清泉", R.id.item_more).performClick(); settle()
        val products = shownTexts(next(summary).window.decorView)
        assertTrue(products.toString(), products.containsAll(listOf("清泉矿泉水 550ml", "清泉可乐 330ml")) && "散装糖果" !in products)
    }

    /** The mall cart's settle opens the order confirmation; submitting creates the order and empties its line. */
    @Test
    fun settleAndSubmitAMallOrder() {
        putInCart("p1", "3")
        val main = next(login()) as MainActivity
        main.findViewById<RadioButton>(R.id.navigation_cart).performClick(); settle()
        click(main, R.id.cart_list_account)
        val detail = next(main)
        assertTrue(shownTexts(detail.window.decorView).contains("¥82.00"))
        click(detail, R.id.commit_order)
        val order = server.state().let { s -> synchronized(s) { s.ctx("u2", "s1").list("orders").first { it["status"].asString == "0" } } }
        assertEquals("82.00", order["payAmount"].asString)
        assertTrue(cart().isEmpty())
    }

    /** The remark typed on the order confirmation and closed with the keyboard's Done action goes with the submitted order. */
    @Test
    fun aRemarkClosedWithTheKeyboardsDoneGoesWithTheOrder() {
        putInCart("p1", "3")
        val detail = settleTheCart()
        type(detail, R.id.detail_message_edit, "放门卫处")
        detail.findViewById<EditText>(R.id.detail_message_edit).onEditorAction(EditorInfo.IME_ACTION_DONE); settle()
        click(detail, R.id.commit_order)
        val order = server.state().let { s -> synchronized(s) { s.ctx("u2", "s1").list("orders").first { it["status"].asString == "0" } } }
        assertEquals("放门卫处", order["description"].asString)
    }

    /** With the mall cart empty and its tab opened, one unit added on a product's page is counted once in the tab's settle and total. */
    @Test
    fun aProductAddedOnItsPageCountsOnceInTheEmptyCart() {
        val main = next(login()) as MainActivity
        main.findViewById<RadioButton>(R.id.navigation_cart).performClick(); settle()
        val pro = open(Product2Activity::class.java, Intent(app, Product2Activity::class.java).putExtra("productId", "p1"))
        click(pro, R.id.pro_add)
        confirmQuantity("1")
        pro.finish(); settle()
        assertEquals("结算(1)", main.findViewById<TextView>(R.id.cart_list_account).text.toString())
        assertEquals("¥24.00", main.findViewById<TextView>(R.id.cart_amount).text.toString())
    }

    /** Refused: with no delivery address the server refuses the order; the app shows why, creates no order, keeps the line and lets the user submit again. */
    @Test
    fun submittingWithoutAnAddressIsRefused() {
        putInCart("p1", "3")
        val s = server.state()
        synchronized(s) { s.ctx("u2", "s1").list("addresses").clear() }
        val orders = synchronized(s) { s.ctx("u2", "s1").list("orders").size }
        val detail = settleTheCart()
        click(detail, R.id.commit_order)
        assertTrue(lastDialogTexts().toString(), lastDialogTexts().any { it.contains("请选择收货地址") })
        assertEquals(orders, synchronized(s) { s.ctx("u2", "s1").list("orders").size })
        assertEquals(listOf("p1"), cart().map { it["productId"].asString })
        assertTrue(detail.findViewById<View>(R.id.commit_order).isEnabled && shadowOf(detail).nextStartedActivity == null)
    }

    /**
     * A supplier's settle in the direct-supply cart opens its order confirmation with the promotion taken
     * off once (¥126.00 less 满100减10) and the red beans the server offers (the store's 1215 in whole yuan: 1200 for
     * ¥12) taken off when ticked, and the remark typed under 备注; submitting creates the direct-supply order of that
     * amount with the remark, empties its lines and opens the cashier for the same amount.
     */
    @Test
    fun settleAndSubmitADirectSupplyOrder() {
        putInCart("p10", "1", "supplierCart"); putInCart("p8", "2", "supplierCart"); putInCart("p9", "1", "supplierCart")
        server.state().let { s -> synchronized(s) { s.ctx("u2", "s1").list("points").add(JsonObject().apply {
            addProperty("change", "1215"); addProperty("name", "订单奖励"); addProperty("time", s.nowText())
        }) } }
        val main = next(login()) as MainActivity
        near(directCart(main), "华东直供 苏打饼干", R.id.supplier_account).performClick(); settle()
        val detail = next(main)
        assertTrue(shownTexts(detail.window.decorView).toString(), shownTexts(detail.window.decorView).contains("¥116.00"))
        assertEquals("可用1200个小红豆抵扣12元", detail.findViewById<TextView>(R.id.order_red_beans_detail).text.toString())
        click(detail, R.id.order_red_state_iv)
        assertTrue(shownTexts(detail.window.decorView).toString(), shownTexts(detail.window.decorView).contains("¥104.00"))
        click(detail, R.id.detail_message_text) // 备注: the remark typed in its dialog shows on the confirmation
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dialog_input).setText("下午送货")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick(); settle()
        assertEquals("下午送货", detail.findViewById<TextView>(R.id.detail_message_text).text.toString())
        click(detail, R.id.commit_order)
        val order = server.state().let { s -> synchronized(s) { s.ctx("u2", "s1").list("orders").single { it["status"].asString == "0" } } }
        assertEquals(listOf("2", "104.00", "1200", "下午送货"), listOf("orderType", "payAmount", "pointsUsed", "description").map { order[it].asString })
        assertEquals(listOf("p10"), cart("supplierCart").map { it["productId"].asString })
        val cash = next(detail)
        assertTrue(shownTexts(cash.window.decorView).toString(), shownTexts(cash.window.decorView).contains("¥104.00"))
    }

    /** The order just submitted is paid from the balance at the cashier: the balance falls by its total, the order turns paid. */
    @Test
    fun payAnOrderFromTheBalance() {
        val cash = cashierOfANewOrder()
        assertTrue(shownTexts(cash.window.decorView).toString(), shownTexts(cash.window.decorView).contains("¥82.00"))
        click(cash, R.id.recharge_commit)
        val s = server.state()
        synchronized(s) {
            assertEquals("4918.00", s.balance(s.ctx("u2", "s1")).toPlainString())
            assertTrue(s.ctx("u2", "s1").list("orders").any { it["payAmount"].asString == "82.00" && it["status"].asString == "1" })
        }
        assertEquals(PaySuccessActivity::class.java, next(cash).javaClass)
    }

    /** The order confirmation the mall cart's settle opens, for the lines in the server's cart. */
    private fun settleTheCart(): Activity {
        val main = next(login()) as MainActivity
        main.findViewById<RadioButton>(R.id.navigation_cart).performClick(); settle()
        click(main, R.id.cart_list_account)
        return next(main)
    }

    /** The cashier of a mall order of ¥82.00 just submitted from the cart. */
    private fun cashierOfANewOrder(): Activity {
        putInCart("p1", "3")
        val detail = settleTheCart()
        click(detail, R.id.commit_order)
        return next(detail)
    }

    /** The cashier of a new order once [channel] is chosen and the payment committed. */
    private fun payANewOrderWith(channel: Int): Activity = cashierOfANewOrder().also {
        click(it, channel)
        click(it, R.id.recharge_commit)
    }

    /**
     * Online: the balance (¥40.00) short of the order (¥82.00), the cashier offers the shortfall by WeChat; the
     * server records a pending payment of the shortfall and the app hands WeChat its pay request (prepay id, partner,
     * sign as the server made them); the order stays unpaid. Back in the app (the pay page's return link) the cashier
     * polls the payment, and once it is paid (the balance paying the rest) the poll reaches PaySuccessActivity.
     */
    @Test
    fun payAnOrderOnlineAndPollItsStatus() {
        installWeChat()
        val s = server.state()
        synchronized(s) { s.ctx("u2", "s1").list("ledger").add(JsonObject().apply {
            addProperty("change", "-4960.00"); addProperty("category", "订单支付"); addProperty("time", s.nowText())
        }) }
        val cash = cashierOfANewOrder().also { click(it, R.id.recharge_commit) }
        val payment = synchronized(s) { s.ctx("u2", "s1").list("payments").single() }
        assertEquals(listOf("1", "42.00", "0"), listOf("payType", "chargeAmount", "payStatus").map { payment[it].asString })
        val toWeChat = shadowOf(cash).nextStartedActivity
        assertEquals("com.tencent.mm", toWeChat.component!!.packageName)
        val req = PayReq().apply { fromBundle(toWeChat.extras) }
        val id = payment["id"].asString
        assertEquals(listOf("wx-stub-app", "stub-partner", "prepay$id", md5(id + req.nonceStr + req.timeStamp)),
            listOf(req.appId, req.partnerId, req.prepayId, req.sign))
        open(TransparentActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("xhm://pay?status=1")))
        // still unpaid: the pay-wait dialog shows while the poll runs (the page's "订单支付中" can be overwritten by a
        // countdown tick the timer queued just before the poll cancelled it)
        assertTrue(ShadowDialog.getLatestDialog().let { it.isShowing && it.findViewById<View>(R.id.iv_dialog_network) != null })
        assertEquals(null, shadowOf(cash).nextStartedActivity)
        synchronized(s) { s.markPaymentPaid(id) }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); settle()
        assertEquals("1", synchronized(s) { s.ctx("u2", "s1").list("orders").single { it["id"].asString == payment["orderId"].asString }["status"].asString })
        assertEquals("0.00", synchronized(s) { s.balance(s.ctx("u2", "s1")).toPlainString() })
        assertEquals(PaySuccessActivity::class.java, next(cash).javaClass)
    }

    /** The server's sign of a payment: the upper-case MD5 of its id, nonce and time stamp. */
    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }

    /**
     * WeChat mini-program: the cashier sends no online recharge (the server records no payment, refuses
     * none) and opens the mini-program's pay page for the order and its amount. WeChat back with "0" says 未支付;
     * once the mini-program's payment has paid the order on the server, WeChat back with "1" (WXEntryActivity) has
     * the cashier check the order, which reaches PaySuccessActivity.
     */
    @Test
    fun payAnOrderInTheWeChatMiniProgram() {
        installWeChat()
        val cash = payANewOrderWith(R.id.recharge_wechat_xm_select)
        val s = server.state()
        assertTrue(synchronized(s) { s.ctx("u2", "s1").list("payments").isEmpty() } && lastDialogTexts().none { it.contains("支付方式") })
        val order = synchronized(s) { s.ctx("u2", "s1").list("orders").single { it["status"].asString == "0" } }
        val args = WeChatJobsTest.WeChatProvider.requests.single { it.first == "launchWXMiniprogram" }.second
        assertTrue(args.toString(), args.any { it.startsWith("subPackages/xiamenPay/index?type=3&orderId=${order["id"].asString}&transferAmount=82.00&") })
        miniProgramReturns("0")
        assertEquals("未支付", lastToast())
        assertEquals(null, shadowOf(cash).nextStartedActivity)
        synchronized(s) { order.addProperty("status", "1"); order.addProperty("payTime", s.nowText()) } // the mini-program's payment lands
        miniProgramReturns("1")
        assertEquals(PaySuccessActivity::class.java, next(cash).javaClass)
    }

    /** Back from the mini-program before its payment has reached the order: the cashier waits for it and then reaches PaySuccessActivity, without calling the order closed. */
    @Test
    fun aMiniProgramPaymentLandingLateReachesPaySuccess() {
        installWeChat()
        val cash = payANewOrderWith(R.id.recharge_wechat_xm_select)
        val s = server.state()
        val order = synchronized(s) { s.ctx("u2", "s1").list("orders").single { it["status"].asString == "0" } }
        miniProgramReturns("1")
        assertTrue(lastDialogTexts().toString(), lastDialogTexts().none { it.contains("订单已超时自动关闭") })
        synchronized(s) { order.addProperty("status", "1"); order.addProperty("payTime", s.nowText()) }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); settle()
        assertEquals(PaySuccessActivity::class.java, next(cash).javaClass)
    }

    /** WeChat back from the mini-program with its result [extMsg]: its intent to WXEntryActivity, signed as the SDK checks. */
    private fun miniProgramReturns(extMsg: String) {
        val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        val version = 671090490
        val checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a")
            .getMethod("a", String::class.java, Int::class.javaPrimitiveType, String::class.java).invoke(null, content, version, "com.tencent.mm") as ByteArray
        val resp = android.os.Bundle().also { WXLaunchMiniProgram.Resp().apply { this.extMsg = extMsg }.toBundle(it) }
        open(WXEntryActivity::class.java, Intent(app, WXEntryActivity::class.java).putExtras(resp)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", version).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", checksum))
    }

    /**
     * Expired: WeChat chosen, the order's pay time runs out before the payment lands (the server closes the
     * order and the money goes to the balance); back from the pay page the cashier says so and offers re-order,
     * which puts the lines back in the cart and opens a new order confirmation.
     */
    @Test
    fun anOrderPaidTooLateOffersReorder() {
        val cash = payANewOrderWith(R.id.recharge_wechat_select)
        val s = server.state()
        synchronized(s) {
            s.clockOffsetMillis += 2 * 3600_000L
            s.markPaymentPaid(s.latestPendingPaymentId())
            assertEquals("5082.00", s.balance(s.ctx("u2", "s1")).toPlainString())
        }
        open(TransparentActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("xhm://pay?status=1")))
        assertTrue(lastDialogTexts().toString(), lastDialogTexts().any { it.contains("订单已超时自动关闭") })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.click1).performClick(); settle()
        assertEquals(listOf("p1" to "3"), cart().map { it["productId"].asString to it["orderQty"].asString })
        assertEquals(DeliveryOrderDetailActivity::class.java, next(cash).javaClass)
    }
}

private fun all(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

private fun shownTexts(v: View): List<String> =
    all(v).filter { it.isShown && it is TextView }.mapNotNull { (it as TextView).text?.toString()?.takeIf { t -> t.isNotBlank() } }

/** The view [id] of the row that shows [text]: the nearest one above the text. */
private fun near(root: View, text: String, id: Int): View {
    var v = all(root).first { it is TextView && it.isShown && it.text.toString() == text && it.id != R.id.pro_price }
    while (v.findViewById<View>(id) == null) v = v.parent as View
    return v.findViewById(id)
}

/** The list row (the item view holding R.id.pro_name) that shows [name]. */
private fun rowOf(root: View, name: String): View =
    all(root).first { it.id == R.id.pro_name && it.isShown && (it as TextView).text.toString() == name }.parent as View

