/*
 * Drives the feedback chat screen, ChatAty, from app launch through real clicks against the local
 * server, whose store holds the feedback history. openChat sets a site version and clears the ads
 * before launch, then opens the Messages tab and its feedback entry. It builds the started
 * activity and waits until its history has loaded. pick answers the chat's request to
 * ChooseImgVideoAty with a result intent shaped like the picker's own, and mediaFile writes test
 * media under DCIM/Camera. The tests count the store's feedback entries, which start at two.
 */
package com.cyvitra.minitiktok.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.widget.EditText
import android.widget.TextView
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.idleUntil
import com.cyvitra.minitiktok.latestToastText
import com.cyvitra.minitiktok.main.launch
import com.cyvitra.minitiktok.startServer
import com.cyvitra.minitiktok.ui.main.three.choseimg.ChooseImgVideoAty
import com.cyvitra.minitiktok.ui.system.chat.ChatAty
import com.cyvitra.minitiktok.ui.system.chat.MsgImgBean
import com.cyvitra.minitiktok.ui.system.chat.MsgShowType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    /** From the start: the Messages tab, then its feedback entry. */
    private fun openChat(): ChatAty {
        // These store edits happen before launch so that the main screen already sees them when it
        // starts talking to the server.
        server.store().site.addProperty("version", "1.0.0")
        server.store().ads.clear()
        val main = launch()
        main.findViewById<android.view.View>(R.id.linlay_04).performClick()
        idleUntil { main.findViewById<android.view.View>(R.id.tv_feedback) != null }
        main.findViewById<android.view.View>(R.id.tv_feedback).performClick()
        // The intent recorded by the shadow becomes a real activity here; setup takes it through
        // create, start and resume.
        val chat = Robolectric.buildActivity(ChatAty::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idleUntil { chat.list_all.isNotEmpty() }
        return chat
    }

    /** Answers the chat's picker request with the file, as the picker does. */
    private fun pick(chat: ChatAty, button: Int, type: String, file: File) {
        chat.findViewById<android.view.View>(button).performClick()
        // The button click must have started the picker for a result, and the assertion checks the
        // picker's class before the result is faked.
        val request = shadowOf(chat).nextStartedActivityForResult
        assertEquals(ChooseImgVideoAty::class.java.name, request.intent.component?.className)
        // The result carries the media type under the key type and a one-element path list under
        // the key data.
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("type", type).putStringArrayListExtra("data", arrayListOf(file.absolutePath)))
    }

    /**
     * Creates the Camera folder first, then lets the caller write the file's content.
     */
    private fun mediaFile(name: String, write: (File) -> Unit) =
        File(Environment.getExternalStorageDirectory(), "DCIM/Camera/$name").also { it.parentFile!!.mkdirs(); write(it) }

    @Test
    fun textImageAndVideoComeBackInTheHistory() {
        var chat = openChat()
        assertEquals("How do I become a creator?", chat.list_all[0].message)
        chat.findViewById<EditText>(R.id.edit_chat).setText("Hello there")
        chat.findViewById<TextView>(R.id.imgv_send).performClick()
        // The toast text Sent shows that the text message was accepted.
        idleUntil { latestToastText() == "Sent" }
        val img = mediaFile("photo.jpg") { f ->
            f.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        pick(chat, R.id.imgv_img, "img_photo", img)
        // The two seeded entries plus the text and the image make four; the video then makes five.
        idleUntil { server.store().feedback.size == 4 }
        pick(chat, R.id.imgv_video, "video", mediaFile("clip.mp4") { it.writeBytes(ByteArray(2048) { 7 }) })
        idleUntil { server.store().feedback.size == 5 }

        // Opening the chat again reloads the history from the server. The last three rows must be
        // the text, the image and the video just sent, in that order.
        chat = openChat()
        val last = chat.list_all.takeLast(3)
        assertEquals(listOf(MsgShowType.SEND_TEXT, MsgShowType.SEND_IMG, MsgShowType.SEND_VIDEO), last.map { it.type })
        assertEquals("Hello there", last[0].message)
        assertTrue(last[1].message.startsWith("http") && last[1].message.endsWith("photo.jpg"))
        // A video row keeps the file name in message and a cover image URL in the image field of
        // MsgImgBean.
        assertTrue(last[2].message.endsWith("clip.mp4") && (last[2] as MsgImgBean).image.startsWith("http"))
        // the uploaded image is served encrypted and shows decrypted in its bubble
        val list = chat.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerview)
        // Position size minus 2 is the image row. Its ImageView gets a drawable only after the
        // encrypted download has been decoded, and a width of 40 confirms that it is the uploaded
        // bitmap.
        idleUntil {
            val holder = list.findViewHolderForAdapterPosition(chat.list_all.size - 2)
            (holder?.itemView?.findViewById<android.widget.ImageView>(R.id.imgv_msg)?.drawable) != null
        }
        val holder = list.findViewHolderForAdapterPosition(chat.list_all.size - 2)!!
        assertEquals(40, (holder.itemView.findViewById<android.widget.ImageView>(R.id.imgv_msg).drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
    }

    @Test
    fun emptyTextIsNotSent() {
        val chat = openChat()
        // The edit box is left empty, so the click only shows a toast and the server's feedback
        // count stays at two.
        chat.findViewById<TextView>(R.id.imgv_send).performClick()
        assertEquals("Type a message first", latestToastText())
        assertEquals(2, server.store().feedback.size)
    }

    @Test
    fun uploadFailingToastsAndNetworkFailureDoesNotCrash() {
        val chat = openChat()
        // With the server down, the image upload fails and shows a toast. doGetList must then also
        // fail without a crash, and the list keeps its three rows: the two loaded ones and the one
        // added by the pick.
        server.stop()
        pick(chat, R.id.imgv_img, "img_photo", mediaFile("a.jpg") { it.writeBytes(ByteArray(100)) })
        idleUntil { latestToastText() == "Failed, please try again" }
        assertEquals("Failed, please try again", latestToastText())
        chat.doGetList("")
        idleUntil(3000) { false }
        assertEquals(3, chat.list_all.size)
    }

    @Test
    fun aVideoOverTheSizeLimitIsNotListed() {
        val chat = openChat()
        // setLength makes a 200 MB file (200 shl 20 bytes) without writing any data. The picked
        // video must be refused with a toast, and nothing is listed or sent.
        pick(chat, R.id.imgv_video, "video", mediaFile("big.mp4") { RandomAccessFile(it, "rw").use { f -> f.setLength(200L shl 20) } })
        assertEquals("视频不能大于100M", latestToastText())
        assertEquals(2, chat.list_all.size)
        assertEquals(2, server.store().feedback.size)
    }
}
