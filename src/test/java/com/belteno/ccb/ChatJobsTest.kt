/*
 * Drives the helpdesk chat screen on the customer-service conversation. The first test sends a
 * text and then an image picked through the extend menu, and checks that both reach the message
 * list and the SDK's own conversation. The second checks that a text one character over the limit
 * is refused. Each test logs in first and then opens ChatActivity straight away, carrying only the
 * conversation id extra.
 */
package com.belteno.ccb

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.hyphenate.chat.ChatClient
import com.velvevo.chat.ChatActivity
import com.velvevo.chat.ChatConstant
import com.velvevo.chat.widget.ChatMsgListView
import com.zhihu.matisse.Matisse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The helpdesk chat over the chat SDK's stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest : ScreenJobTest() {

    @Test
    fun aTextAndAPickedImageShowInTheConversation() {
        next(login())
        // as the conversation list opens a conversation
        val chat = open(ChatActivity::class.java, Intent(app, ChatActivity::class.java)
            .putExtra("conversation_id", ChatConstant.CHAT_CS_SERVICE))
        type(chat, com.velvevo.chat.R.id.input_text, "你好，请问何时发货")
        click(chat, com.velvevo.chat.R.id.input_send)

        // The picture entry is found by its label rather than by a fixed position, so reordering
        // the menu does not break the test. The click passes no view, only the found position and
        // its id.
        click(chat, com.velvevo.chat.R.id.input_extend)
        val menu = chat.findViewById<GridView>(com.velvevo.chat.R.id.input_extend_menu)
        val picture = (0 until menu.adapter.count).first { (menu.adapter.getView(it, null, menu) as TextView).text == "图片" }
        menu.performItemClick(null, picture, picture.toLong())
        // The picker is started for a result. Its intent is kept so the reply below answers that
        // same request.
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = File(app.cacheDir, "photo.png")
        // Writes a real 40x30 PNG into the cache, so the path handed back points at a file that
        // exists.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the picker with a selection-path list under the Matisse result key, which is
        // where the chat screen reads the chosen paths.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(photo.path)))
        settle()

        val list = chat.findViewById<ChatMsgListView>(com.velvevo.chat.R.id.chat_message)
        // Two rows are expected: the text, then the image.
        assertEquals(2, list.listView.adapter.count)
        assertTrue(texts(chat).contains("你好，请问何时发货"))
        // An image view that is shown and has a drawable proves the image row actually rendered.
        assertNotNull(views(list).filterIsInstance<ImageView>().firstOrNull { it.isShown && it.drawable != null })
        // The SDK conversation also counts both messages, so they were stored as sent and not only
        // drawn.
        assertEquals(2, ChatClient.getInstance().chatManager().getConversation(ChatConstant.CHAT_CS_SERVICE).allMsgCount)
    }

    /** A text over the 1500-character limit is refused with a toast and stays in the box, unsent. */
    @Test
    fun aTextOverTheLimitStaysInTheBox() {
        next(login())
        val chat = open(ChatActivity::class.java, Intent(app, ChatActivity::class.java)
            .putExtra("conversation_id", ChatConstant.CHAT_CS_SERVICE))
        val messages = chat.findViewById<ChatMsgListView>(com.velvevo.chat.R.id.chat_message).listView.adapter
        // Records the row count before sending, because the conversation may already hold
        // messages.
        val shown = messages.count
        // 1501 is the smallest length past the 1500-character limit.
        val long = "好".repeat(1501)
        type(chat, com.velvevo.chat.R.id.input_text, long)
        click(chat, com.velvevo.chat.R.id.input_send)
        assertEquals("消息内容超出长度限制", ShadowToast.getTextOfLatestToast())
        assertTrue("the text stays in the box", long == chat.findViewById<EditText>(com.velvevo.chat.R.id.input_text).text.toString())
        // No row was added by the refused send.
        assertEquals(shown, messages.count)
    }
}
