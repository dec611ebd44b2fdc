/*
 * Robolectric tests drive the app's account screens through their views against a test server,
 * then check what the screens show and what the server's state holds. MineJobTest adds view
 * helpers on top of JobTest. texts and find walk the visible views depth-first; clickText and row
 * locate views by their exact text; mine logs in and opens the Mine tab; wheel and result finish
 * dialogs and activities that return a result. Each helper that acts ends with settle().
 * AccountJobsTest seeds records for user u2 of store s1, follows a flow screen by screen with
 * next(), and reads or writes the server state only inside synchronized(server.state()).
 */
package com.belteno.ccb

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.erp.ccb.activity.mine.invoice.InvoiceManagerActivity
import com.erp.ccb.activity.mine.recharge.RechargeCallbackActivity
import com.google.gson.JsonObject
import com.velvevo.application.base.view.VelveVoTopTabViewPager
import com.velvevo.application.base.view.wheel.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** What the account and store job tests share: the Mine tab, texts on screen, clicks on them, toasts. */
abstract class MineJobTest : JobTest() {

    /** The visible texts under [root], in layout order. */
    protected fun texts(root: View): List<String> = when {
        // A GONE or INVISIBLE view hides its whole subtree, so none of its texts are listed.
        root.visibility != View.VISIBLE -> emptyList()
        // Checked before ViewGroup; Button and EditText are TextViews, so their texts count too.
        root is TextView -> listOf(root.text.toString())
        // Children in index order, recursively, so the list follows the view tree's order.
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    protected fun texts(a: Activity) = texts(a.window.decorView)

    /**
     * Only an exact match of the whole text counts; the first hit in depth-first order wins.
     */
    private fun find(root: View, text: String): View? = when {
        root.visibility != View.VISIBLE -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /** Taps the view showing [text] (or the nearest ancestor that listens for clicks). */
    protected fun clickText(a: Activity, text: String) {
        var v: View? = find(a.window.decorView, text)
        assertNotNull("no \"$text\" on ${a.javaClass.simpleName}: ${texts(a)}", v)
        // Rows often listen on a container rather than on the text itself. When nothing up to the
        // root listens, the decor view's parent is not a View, v becomes null and the next line
        // throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        settle()
    }

    /** The item view of the list under [root] whose texts include [text]. */
    protected fun row(root: View, text: String): View {
        var v: View? = find(root, text)
        assertNotNull("no \"$text\": ${texts(root)}", v)
        // Climbs until the parent is the RecyclerView, so the result is the item view itself. With
        // no RecyclerView above, the cast fails at the root.
        while (v!!.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** MainActivity on the Mine tab: the clerk (u2) of store s1, or the admin (u1) after choosing s1. */
    protected fun mine(admin: Boolean = false): Activity {
        // The admin login lands on a store choice first: tapping 一号店 and taking the next screen
        // gives MainActivity. The default login goes straight there.
        val main = if (admin) next(login("13800000001")).let { store -> clickText(store, "一号店"); next(store) } else next(login())
        click(main, R.id.navigation_mine)
        return main
    }

    /** On the wheel dialog shown last: turns to item [index] and confirms. */
    protected fun wheel(index: Int) {
        val d = ShadowDialog.getLatestDialog()
        // Sets the wheel's item directly instead of scrolling it.
        d.findViewById<WheelView>(R.id.wheel).currentItem = index
        d.findViewById<View>(R.id.ok).performClick()
        settle()
    }

    /** Hands the result [from] set back to [to], as the host does when [from] finishes. */
    protected fun result(to: Activity, from: Activity) {
        // The last activity [to] started for a result; its intent tells Robolectric which request
        // code to answer with.
        val started = shadowOf(to).nextStartedActivityForResult
        shadowOf(to).receiveResult(started.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        settle()
    }
}

/** The fund account, recharges, membership, coupons, red beans and invoices. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp") // a tall screen: whole lists are laid out
class AccountJobsTest : MineJobTest() {

    /**
     * Appends a ledger row for u2 at store s1, holding the same lock the tests use around every
     * read or write of the state.
     */
    private fun ledger(change: String, category: String, time: String) = synchronized(server.state()) {
        val e = JsonObject()
        e.addProperty("change", change); e.addProperty("category", category); e.addProperty("time", time)
        server.state().ctx("u2", "s1").list("ledger").add(e)
    }

    /** Picks yesterday in [a]'s end-date picker: the list keeps only what came before today. */
    private fun endYesterday(a: Activity) {
        click(a, R.id.account_time_end)
        val picker = ShadowDialog.getLatestDialog()
        // Calendar rolls across month and year ends. DatePicker takes the same zero-based month
        // that Calendar gives, so no adjustment is needed.
        val day = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_MONTH, -1) }
        picker.findViewById<DatePicker>(R.id.datePicker).updateDate(day[java.util.Calendar.YEAR], day[java.util.Calendar.MONTH], day[java.util.Calendar.DAY_OF_MONTH])
        picker.findViewById<View>(R.id.dialog_confirm).performClick()
        settle()
    }

    /**
     * The 2020 row falls outside the screen's default date range; the one stamped now falls
     * inside. The expected ¥5150.50 is the ¥5000.00 the recharge tests start from, less 100.00,
     * plus 250.50.
     */
    @Test
    fun fundAccountShowsBalanceAndTheRangesTransactions() {
        ledger("-100.00", "老订单", "2020-01-01 10:00:00")
        ledger("250.50", "在线充值", server.state().nowText())
        val main = mine()
        click(main, R.id.account_cl)
        val account = next(main)
        val shown = texts(account)
        assertTrue(shown.toString(), "¥5150.50" in shown && "+¥250.50" in shown)
        // Exactly once: the row is neither missing nor doubled.
        assertEquals(1, shown.count { it == "在线充值" })
        assertTrue(shown.none { it == "老订单" })
        // The dates are zero-padded and fixed width, so sorting them as text sorts them by date;
        // already sorted means start comes before end.
        shown.filter { it.matches(Regex("\\d{4}\\.\\d\\d\\.\\d\\d")) }.let { assertEquals(it.sorted(), it) } // the start date, then the end date
        endYesterday(account)
        // With the end moved to yesterday, the row stamped now drops out.
        assertTrue(texts(account).toString(), texts(account).none { it == "在线充值" })
    }

    /** Mine → 充值: the recharge screen. */
    private fun rechargeScreen(): Activity {
        val main = mine()
        clickText(main, "充值")
        return next(main)
    }

    /** Mine → PLUS: buys the plan from the balance; gives the PLUS screen and the pay screen. */
    private fun buyPlus(): Pair<Activity, Activity> {
        val main = mine()
        click(main, R.id.member_join)
        val plus = next(main)
        click(plus, R.id.member_recharge_select)
        click(plus, R.id.member_recharge)
        val pay = next(plus)
        click(pay, R.id.recharge_commit)
        return plus to pay
    }

    private fun ownCoupons() = synchronized(server.state()) {
        // Each owned coupon as "id:status", in the server list's order.
        server.state().ctx("u2", "s1").list("coupons").map { it["couponId"].asString + ":" + it["status"].asString }
    }

    @Test
    fun couponsClaimOneSeeItUnusedAndItsProducts() {
        val main = mine()
        click(main, R.id.coupon_cl)
        val coupons = next(main)
        row(coupons.window.decorView, "饮料满100减10").findViewById<View>(R.id.coupon_use_state).performClick()
        settle()
        // cp1 comes last, after the two coupons already held, with status 0.
        assertEquals(listOf("cp2:0", "cp4:0", "cp1:0"), ownCoupons())
        assertEquals("49", synchronized(server.state()) { server.state().find("coupons", "cp1")["stock"].asString })
        // Switches the tab page directly. The page fragments are told apart by the status argument
        // they carry, and 0 selects the unused list.
        coupons.findViewById<VelveVoTopTabViewPager>(R.id.viewPager).viewPager.currentItem = 1
        settle()
        val unused = (coupons as FragmentActivity).supportFragmentManager.fragments
            .first { it.arguments?.getInt("status") == 0 }.requireView()
        row(unused, "饮料满100减10").findViewById<View>(R.id.coupon_use_state).performClick()
        // Tapping the unused coupon's button opens the screen of the products it applies to.
        val products = texts(next(coupons))
        assertTrue(products.toString(), products.isNotEmpty())
    }

    @Test
    fun rechargeOnlineLeavesAPendingChargeThatOncePaidIsTheBalance() {
        val main = mine()
        clickText(main, "充值")
        val recharge = next(main)
        click(recharge, R.id.rl_recharge_wechat)
        type(recharge, R.id.recharge_money, "30000")
        // 30000 is refused on the screen before any request, because a single payment may not
        // exceed 20000.
        assertEquals("单笔金额不能超过20000元", lastToast())
        type(recharge, R.id.recharge_money, "300")
        click(recharge, R.id.recharge_btn)
        // Paying online leaves a pending payment on the server; the balance stays ¥5000.00 until
        // that payment is marked paid, after which it shows ¥5300.00 and a +¥300.00 row.
        val payment = server.state().latestPendingPaymentId()
        assertNotNull(payment)
        assertEquals("¥5000.00", synchronized(server.state()) { "¥" + server.state().balance(server.state().ctx("u2", "s1")).toPlainString() })
        synchronized(server.state()) { server.state().markPaymentPaid(payment) }
        click(main, R.id.account_cl)
        val shown = texts(next(main))
        assertTrue(shown.toString(), "¥5300.00" in shown && "+¥300.00" in shown)
    }

    /** The recharge screen's amount rules: empty and "." (made "0.") refused on the screen, more than two decimals cut; the server's minimum refusal shown. */
    @Test
    fun rechargeAmountsRefusedOnTheScreenOrByTheServer() {
        val recharge = rechargeScreen()
        click(recharge, R.id.rl_recharge_wechat)
        click(recharge, R.id.recharge_btn)
        assertEquals("充值金额不能为空！", lastToast())
        // A lone "." becomes "0.", which the screen refuses as not above 0.01.
        type(recharge, R.id.recharge_money, ".")
        click(recharge, R.id.recharge_btn)
        assertEquals("充值金额必须大于0.01", lastToast())
        type(recharge, R.id.recharge_money, "0.567")
        // The third decimal is cut while typing, not rounded: 0.567 becomes 0.56.
        assertEquals("0.56", recharge.findViewById<TextView>(R.id.recharge_money).text.toString())
        click(recharge, R.id.recharge_btn)
        // 0.56 passes the screen's checks, but the server refuses amounts under 1 yuan. The
        // refusal may appear as a toast or in a dialog, so both are searched; a null toast is
        // skipped by the safe call.
        assertTrue("${lastToast()} ${lastDialogTexts()}", (lastDialogTexts() + lastToast()).any { it?.contains("充值金额不能小于1元") == true })
        // A refused amount leaves no pending payment.
        assertNull(server.state().latestPendingPaymentId())
    }

    /**
     * A phone-sized screen overrides the class's tall one. The expected 100 matches the two seeded
     * changes, +120 and -20.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun redBeansLedgerAndItsRules() {
        synchronized(server.state()) {
            val points = server.state().ctx("u2", "s1").list("points")
            for ((change, name) in listOf("120" to "订单赠送", "-20" to "订单抵扣")) {
                points.add(JsonObject().apply { addProperty("change", change); addProperty("name", name); addProperty("time", "2026-01-02 10:00:00") })
            }
        }
        val main = mine()
        click(main, R.id.red_coin_cl)
        val beans = next(main)
        val shown = texts(beans)
        assertTrue(shown.toString(), "100" in shown && "+120" in shown && "-20" in shown)
        // The type filter stays hidden until tv_type is tapped.
        assertFalse("the filter is closed", beans.findViewById<View>(R.id.recycler_popup).isShown)
        click(beans, R.id.tv_type)
        assertTrue(texts(beans).toString(), texts(beans).containsAll(listOf("收入", "支出", "收起")))
        click(beans, R.id.toolbar_text)
        assertEquals("小红豆规则", next(beans).findViewById<TextView>(R.id.toolbar_title).text.toString())
    }

    @Test
    fun invoicesShowWhatTheServerAnswers() {
        // mine() only logs in; the invoice screen is then opened directly.
        mine()
        // the Mine page builds an invoice entry but doesn't put it on its grid: opened as that entry opens it
        val invoices = open(InvoiceManagerActivity::class.java)
        assertTrue(texts(invoices).toString(), texts(invoices).containsAll(listOf("全场满300元可用", "剩1张")))
    }

    @Test
    fun plusMembershipBoughtFromTheBalanceAndListed() {
        val (plus, pay) = buyPlus()
        // Taking the screen after payment finishes the purchase flow. The expected 4801.00 is
        // 5000.00 less a 199.00 plan.
        next(pay)
        synchronized(server.state()) {
            val c = server.state().ctx("u2", "s1")
            assertTrue(c.info["plusMaturity"].asString.isNotEmpty())
            assertEquals("4801.00", server.state().balance(c).toPlainString())
        }
        click(plus, R.id.toolbar_text)
        val history = texts(next(plus))
        assertTrue(history.toString(), history.any { it.contains("PLUS会员开通") })
    }

    @Test
    fun plusCouponsClaimedListedWithTheirProductsAndTheExpiredOnes() {
        val (plus, pay) = buyPlus()
        click(plus, R.id.coupon_cl_get1)
        // Claiming on the PLUS screen adds cp3 to u2's coupons, whatever its status.
        assertTrue(ownCoupons().toString(), ownCoupons().any { it.startsWith("cp3:") })
        click(plus, R.id.coupon_gain_check)
        val coupons = next(plus)
        assertTrue(texts(coupons).toString(), "PLUS会员每月1张" in texts(coupons))
        row(coupons.window.decorView, "PLUS会员每月1张").findViewById<View>(R.id.coupon_layout).performClick()
        settle()
        val products = coupons.findViewById<RecyclerView>(R.id.coupon_pro_recycler)
        // The count is read from the adapter, so rows off screen count too.
        assertEquals(4, products.adapter!!.itemCount) // the group's three products and the "more" tile
        click(coupons, R.id.toolbar_text)
        val expired = texts(next(coupons))
        // The toolbar action lists expired coupons, recognised here by their end date.
        assertTrue(expired.toString(), expired.any { it.contains("2024-05-31") })
    }

    @Test
    fun rechargeRecordsFilteredByStatusAndOpened() {
        val recharge = rechargeScreen()
        click(recharge, R.id.rl_recharge_wechat)
        // Two recharges, 300 then 120. Only the latest pending payment, the 120 one, is marked
        // paid.
        for (amount in listOf("300", "120")) {
            type(recharge, R.id.recharge_money, amount)
            click(recharge, R.id.recharge_btn)
        }
        synchronized(server.state()) { server.state().markPaymentPaid(server.state().latestPendingPaymentId()) }
        click(recharge, R.id.toolbar_text)
        val records = next(recharge)
        assertTrue(texts(records).toString(), texts(records).any { "300" in it } && texts(records).any { "120" in it })
        // windowed(2) finds the label immediately followed by its value, as adjacent texts.
        assertTrue(texts(records).toString(), texts(records).windowed(2).any { it == listOf("支付方式：", "微信支付") })
        click(records, R.id.toolbar_text)
        val filter = next(records)
        click(filter, R.id.recharge_filter_status)
        wheel(2) // 已支付
        click(filter, R.id.filter)
        // The filter screen sends its conditions back as an activity result, and the records list
        // narrows to paid ones.
        result(records, filter)
        assertTrue(texts(records).toString(), texts(records).none { "300" in it } && texts(records).any { "120" in it })
        row(records.window.decorView, texts(records).first { "120" in it }).findViewById<View>(R.id.recharge_layout).performClick()
        settle()
        val info = texts(next(records))
        assertTrue(info.toString(), "已支付" in info && info.any { "120" in it })
        // The end date applies to the records list as well, hiding today's recharge.
        endYesterday(records)
        assertTrue(texts(records).toString(), texts(records).none { "120" in it })
    }

    @Test
    fun someoneElsePaysByQrAndThePollSeesIt() {
        val recharge = rechargeScreen()
        click(recharge, R.id.rl_recharge_other_rl)
        type(recharge, R.id.recharge_money, "200")
        click(recharge, R.id.recharge_btn)
        val qr = next(recharge)
        settle()
        // The QR screen gets an image URL from the server's answer, and the image is loaded into
        // the view.
        assertTrue(qr.intent.getStringExtra("qrCodeImgUrl").orEmpty().endsWith(".png"))
        assertNotNull("the QR code shown", qr.findViewById<android.widget.ImageView>(R.id.recharge_qr_img).drawable)
        assertNull("unpaid: the QR screen keeps polling", shadowOf(qr).nextStartedActivity)
        synchronized(server.state()) { server.state().markPaymentPaid(server.state().latestPendingPaymentId()) }
        // Real time has to pass, because the QR screen polls the payment on a three-second period;
        // a shorter wait would find no started activity.
        Thread.sleep(3000) // the poll's period
        settle()
        assertEquals(RechargeCallbackActivity::class.java.name, shadowOf(qr).nextStartedActivity.component!!.className)
        // 5200.00 is 5000.00 plus the 200 paid by someone else.
        assertEquals("5200.00", synchronized(server.state()) { server.state().balance(server.state().ctx("u2", "s1")).toPlainString() })
    }

    @Test
    fun bankTransferWithANewPayerAndAnUploadedVoucherIsKeptAndListed() {
        // Granted up front, so no runtime permission request stands between the taps.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val recharge = rechargeScreen()
        click(recharge, R.id.recharge_bank_rl)
        type(recharge, R.id.recharge_money, "500")
        click(recharge, R.id.recharge_btn)
        val apply = next(recharge)
        // the payer account, added from the form
        click(apply, R.id.bank_add)
        val payer = next(apply)
        type(payer, R.id.bank_receiver, "赵付款")
        type(payer, R.id.bank_code, "6222 0000 1111 2222")
        type(payer, R.id.bank_mobile_phone, "13900000008")
        click(payer, R.id.add_bank)
        // The payer screen's result fills the payer into the bank-transfer form.
        result(apply, payer)
        // the voucher, picked from the album and uploaded
        val photo = File(app.cacheDir, "voucher.png").apply {
            // A small real PNG in the cache stands as the album photo, so the upload has actual
            // bytes to send.
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        click(apply, R.id.recharge_upload)
        // The photo dialog's second choice starts the album pick for a result.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_second).performClick()
        val pick = shadowOf(apply).nextStartedActivityForResult
        shadowOf(apply).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        settle()
        click(apply, R.id.recharge_commit)
        // single() also asserts that exactly one transfer was saved. deepCopy lets the asserts
        // read it after the lock is released.
        val transfer = synchronized(server.state()) { server.state().ctx("u2", "s1").list("transfers").single().deepCopy() }
        assertEquals("500.00", transfer["transferAmount"].asString)
        // The spaces typed into the account number are gone by the time it reaches the server.
        assertEquals("6222000011112222", transfer["fromBankNo"].asString)
        assertTrue(transfer.toString(), transfer["transferVoucher"].asString.isNotEmpty())
        val history = next(apply)
        assertTrue(texts(history).toString(), texts(history).any { "500" in it } && "未确认" in texts(history))
        // unconfirmed, so editable: a corrected phone number reaches the server
        row(history.window.decorView, "未确认").findViewById<View>(R.id.recharge_into).performClick()
        settle()
        val edit = next(history)
        click(edit, R.id.toolbar_text)
        type(edit, R.id.recharge_transfer_phone, "13900000009")
        click(edit, R.id.recharge_commit)
        assertEquals("13900000009", synchronized(server.state()) { server.state().ctx("u2", "s1").list("transfers").single()["mobilePhone"].asString })
        // As on the other lists, an end date of yesterday hides today's transfer.
        endYesterday(history)
        assertTrue(texts(history).toString(), texts(history).none { "500" in it })
    }
}
