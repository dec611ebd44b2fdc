package com.belteno.ccb

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.erp.ccb.activity.mine.returns.ReturnSalsesListActivity
import com.erp.ccb.activity.mine.returns.ReturnTransportInfoActivity
import com.erp.ccb.activity.mine.returns.ReturnTypeActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.ServerSocket

/** After-sales on a received mall order. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class AfterSalesJobsTest : MineJobTest() {

    private fun returns() = synchronized(server.state()) { server.state().ctx("u2", "s1").list("returns").map { it.deepCopy() } }

    /** The products screen of an after-sales [type] on a received mall order (a direct-supply one when [direct]), opened as the order's after-sales button opens it; and the order. */
    private fun returnProducts(type: String = "退货退款", direct: Boolean = false): Pair<Activity, String> {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        mine()
        val order = synchronized(server.state()) {
            server.state().ctx("u2", "s1").list("orders").first { it["orderType"].asString == (if (direct) "2" else "1") && it["status"].asString == "13" }["id"].asString
        }
        // as the order's after-sales button opens it
        val types = open(ReturnTypeActivity::class.java, Intent(app, ReturnTypeActivity::class.java)
            .putExtra("id", order).putExtra("isDirectOrder", direct))
        clickText(types, type)
        return next(types) to order
    }

    /** Applies for a return of a received mall order through the app's screens, described as [message]; gives its check-info screen and the order. */
    private fun applyForReturn(message: String = "到货就快过期"): Pair<Activity, String> {
        val (products, order) = returnProducts()
        click(products, R.id.list_select)
        click(products, R.id.order_return_apply)
        val reason = next(products)
        click(reason, R.id.order_return_reason)
        wheel(0) // 临近保质期
        // the reason's photo slot: the example first, then the empty one
        uploadPhoto(reason, "broken.png")
        type(reason, R.id.return_input_msg, message)
        click(reason, R.id.return_commit)
        return next(reason) to order
    }

    /** The received mall order, opened from its row in Mine's order list, offers 申请售后, which opens the after-sales types. */
    @Test
    fun aReceivedMallOrderOffersAfterSales() {
        val main = mine()
        val code = synchronized(server.state()) {
            server.state().ctx("u2", "s1").list("orders").first { it["orderType"].asString == "1" && it["status"].asString == "13" }["code"].asString
        }
        click(main, R.id.order_wait_recieve)
        val list = next(main)
        list.findViewById<ViewPager>(R.id.mViewPager).currentItem = 4; settle()
        row(list.window.decorView, code).findViewById<View>(R.id.order_right_rl).performClick(); settle()
        val detail = next(list)
        assertTrue(detail.findViewById<View>(R.id.order_apply).isShown)
        click(detail, R.id.order_apply)
        assertEquals(ReturnTypeActivity::class.java, next(detail).javaClass)
    }

    /** A compensation for a received direct-supply order whose amount is typed with its unit ("5元") is refused as no amount; nothing is saved. */
    @Test
    fun aCompensationAmountTypedWithItsUnitIsRefused() {
        val reason = compensationReason("5元")
        click(reason, R.id.return_commit)
        assertEquals("补偿金额必须大于0", lastToast())
        assertTrue(returns().toString(), returns().isEmpty())
    }

    @Test
    fun aReturnIsAppliedForWithItsProductsReasonAndPhoto() {
        val (info, order) = applyForReturn()
        val saved = returns().single()
        assertEquals(order, saved["orderId"].asString)
        assertEquals("5", saved["returnType"].asString)
        assertTrue(saved.toString(), saved.toString().contains("到货就快过期"))
        assertTrue(texts(info).toString(), "退货退款" in texts(info) && "退款说明：到货就快过期" in texts(info))
    }

    /** Filed without a description, the return is sent back by the review (status 9, listed as 待修改); edited from its check-info screen it waits for review again. */
    @Test
    fun aReturnSentBackForAChangeIsEdited() {
        val (info, order) = applyForReturn(message = "")
        synchronized(server.state()) { server.state().clockOffsetMillis += 2 * 3600_000L } // the review has passed
        val list = open(ReturnSalsesListActivity::class.java, Intent(app, ReturnSalsesListActivity::class.java).putExtra("id", order))
        assertTrue(texts(list).toString(), "待修改" in texts(list))
        val sentBack = open(info.javaClass, info.intent)
        click(sentBack, R.id.return_modify_cl)
        val edit = next(sentBack)
        type(edit, R.id.return_input_msg, "到货就快过期")
        click(edit, R.id.return_commit)
        val saved = returns().single()
        assertEquals(listOf("1", "到货就快过期"), listOf(saved["status"].asString, saved["content"].asString))
    }

    /** A typed quantity above the returnable one is capped; a reason screen without reason, then without the required photo, sends nothing. */
    @Test
    fun tooManyUnitsCappedAndAnIncompleteReasonRefusedBeforeTheServer() {
        val (products) = returnProducts()
        val cap = products.findViewById<TextView>(R.id.return_num).text.toString().removePrefix("可退")
        click(products, R.id.current_return_num)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dialog_input).setText("99")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick(); settle()
        assertEquals("可退数量不能大于$cap！", lastToast())
        assertEquals(cap, products.findViewById<TextView>(R.id.current_return_num).text.toString())
        click(products, R.id.order_return_apply)
        val reason = next(products)
        assertEquals(cap, reason.findViewById<TextView>(R.id.order_return_qty).text.toString())
        click(reason, R.id.return_commit)
        assertEquals("请选择售后原因！", lastToast())
        click(reason, R.id.order_return_reason)
        wheel(0)
        click(reason, R.id.return_commit)
        assertTrue(lastDialogTexts().toString(), lastDialogTexts().any { "请在“商品照片”中上传照片！" in it })
        assertTrue(returns().toString(), returns().isEmpty())
    }

    @Test
    fun aReturnIsListedItsHistoryShownAndCancelled() {
        val (info, order) = applyForReturn()
        val code = returns().single()["code"].asString
        val list = open(ReturnSalsesListActivity::class.java, Intent(app, ReturnSalsesListActivity::class.java).putExtra("id", order))
        assertTrue(texts(list).toString(), texts(list).any { code in it })
        click(info, R.id.return_check_info)
        assertTrue("提交售后申请" in texts(next(info)))
        click(info, R.id.revoke_modify_cl)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.click2).performClick()
        settle()
        assertEquals("11", returns().single()["status"].asString)
    }

    @Test
    fun returnShippingIsKeptWithItsWaybill() {
        applyForReturn()
        val returnId = returns().single()["id"].asString
        synchronized(server.state()) { server.state().clockOffsetMillis += 2 * 3600_000L } // the review has passed
        // as the check-info screen's shipping button opens it
        val ship = open(ReturnTransportInfoActivity::class.java, Intent(app, ReturnTransportInfoActivity::class.java)
            .putExtra("returnId", returnId).putExtra("isDeliveryOrder", true))
        type(ship, R.id.return_transport_name, "示例快递")
        type(ship, R.id.return_transport_tel, "13900000007")
        // the waybill number read from a QR picture picked in the scanner's album
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        click(ship, R.id.address_scan)
        val scan = next(ship)
        click(scan, R.id.return_img_select)
        val qr = com.google.zxing.qrcode.QRCodeWriter().encode("SF1234567890", com.google.zxing.BarcodeFormat.QR_CODE, 240, 240)
        val picture = File(app.cacheDir, "waybill-qr.png").apply { outputStream().use { out ->
            Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).apply {
                for (x in 0 until 240) for (y in 0 until 240) setPixel(x, y, if (qr[x, y]) Color.BLACK else Color.WHITE)
            }.compress(Bitmap.CompressFormat.PNG, 100, out)
        } }
        shadowOf(scan).receiveResult(shadowOf(scan).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        settle()
        shadowOf(ship).receiveResult(shadowOf(ship).nextStartedActivityForResult.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        settle()
        uploadPhoto(ship, "waybill.png")
        click(ship, R.id.transport_commit)
        val delivery = returns().single()["delivery"].asJsonObject
        assertEquals("示例快递", delivery["logisticsName"].asString)
        assertEquals("[\"SF1234567890\"]", delivery["trackNo"].toString())
        assertEquals("5", returns().single()["status"].asString)
    }

    /** A return's shipping photo whose upload failed (the network dropped) is picked again on its tile and then uploaded. */
    @Test
    fun aShippingPhotoWhoseUploadFailedIsPickedAgain() {
        applyForReturn()
        val returnId = returns().single()["id"].asString
        synchronized(server.state()) { server.state().clockOffsetMillis += 2 * 3600_000L } // the review has passed
        val ship = open(ReturnTransportInfoActivity::class.java, Intent(app, ReturnTransportInfoActivity::class.java)
            .putExtra("returnId", returnId).putExtra("isDeliveryOrder", true))
        val slots = views(ship.window.decorView).count { it.id == R.id.upload_photo }
        offline { uploadPhoto(ship, "waybill.png", uploads = false) }
        assertEquals("图片上传失败", lastToast())
        uploadPhoto(ship, "waybill.png")
        assertEquals(slots + 1, views(ship.window.decorView).count { it.id == R.id.upload_photo })
    }

    /** A return's product photo whose upload failed is picked again on its slot; the return is then applied for. */
    @Test
    fun aProductPhotoWhoseUploadFailedIsPickedAgain() {
        val (products) = returnProducts()
        click(products, R.id.list_select)
        click(products, R.id.order_return_apply)
        val reason = next(products)
        click(reason, R.id.order_return_reason)
        wheel(0)
        offline { uploadPhoto(reason, "broken.png", uploads = false) }
        uploadPhoto(reason, "broken.png")
        click(reason, R.id.return_commit)
        assertEquals(1, returns().size)
    }

    /** A large photo (a grainy gradient, 1200 px a side, that compression brings to 100 KB at a lowered quality) goes up within those 100 KB. */
    @Test
    fun aLargePhotoIsUploadedWithinTheSizeCap() {
        val (products) = returnProducts()
        click(products, R.id.list_select)
        click(products, R.id.order_return_apply)
        val reason = next(products)
        click(reason, R.id.order_return_reason)
        wheel(0)
        val random = java.util.Random(1)
        fun grain(v: Int) = (v + random.nextInt(33) - 16).coerceIn(0, 255)
        val pixels = IntArray(1200 * 1200) { (0xff shl 24) or (grain(it % 1200 * 255 / 1200) shl 16) or (grain(it / 1200 * 255 / 1200) shl 8) or grain(128) }
        uploadPhoto(reason, "large.png", bitmap = Bitmap.createBitmap(pixels, 1200, 1200, Bitmap.Config.ARGB_8888))
        click(reason, R.id.return_commit)
        val uploaded = Regex("http[^\"]+?\\.jpg").findAll(returns().single().toString()).map { it.value }.toList()
        assertTrue(uploaded.toString(), uploaded.isNotEmpty())
        uploaded.forEach { assertTrue(it, java.net.URL(server.baseUrl() + java.net.URL(it).path).readBytes().size <= 100 * 1024) }
    }

    /** A compensation's photo whose upload failed is picked again on its slot; the compensation is then applied for. */
    @Test
    fun aCompensationPhotoWhoseUploadFailedIsPickedAgain() {
        val reason = compensationReason("5")
        offline { uploadPhoto(reason, "short.png", uploads = false) }
        uploadPhoto(reason, "short.png")
        click(reason, R.id.return_commit)
        assertEquals(1, returns().size)
    }

    /** The reason screen of a compensation for a received direct-supply order, its reason 少货 chosen and [amount] typed. */
    private fun compensationReason(amount: String): Activity {
        synchronized(server.state()) { server.state().table("returnReasons").add(JsonObject().apply {
            addProperty("id", "rr9"); addProperty("returnType", "1"); addProperty("content", "少货"); addProperty("description", "到货数量不足")
        }) }
        val (products, _) = returnProducts("补偿", direct = true)
        click(products, R.id.list_select)
        click(products, R.id.order_return_apply)
        val reason = next(products)
        click(reason, R.id.order_return_reason)
        wheel(0) // 少货
        type(reason, R.id.order_return_amount, amount)
        return reason
    }

    /** Runs [pick] while the network is down (nothing answers where the app sends its requests), then brings it back. */
    private fun offline(pick: () -> Unit) {
        System.setProperty("ccb.api.base", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        pick()
        System.setProperty("ccb.api.base", server.baseUrl())
    }

    /** Taps the screen's last empty photo slot, picks [name] from the album and, when it [uploads], waits for its upload (a new empty slot follows). */
    private fun uploadPhoto(screen: Activity, name: String, uploads: Boolean = true, bitmap: Bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)) {
        val slots = views(screen.window.decorView).filter { it.id == R.id.upload_photo }.toList()
        slots.last { it.hasOnClickListeners() }.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_second).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        val photo = File(app.cacheDir, name).apply {
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        if (!uploads) return settle()
        val end = System.currentTimeMillis() + 15_000
        while (views(screen.window.decorView).count { it.id == R.id.upload_photo } == slots.size && System.currentTimeMillis() < end) settle(5)
    }

    private fun views(v: View): Sequence<View> = sequenceOf(v) +
        if (v is android.view.ViewGroup) (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) } else emptySequence()
}
