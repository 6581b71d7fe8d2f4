/*
 * Robolectric tests cover the image and video picker, reached from album creation and from the
 * feedback chat. Graphics are native, so bitmaps are really encoded and decoded. MediaRows is
 * registered under the MediaStore authority. Each insert adds its DATA path to one shared cursor,
 * and each query returns that cursor whatever the URI or selection, so the picker lists exactly
 * the files inserted. The tests forward the camera and cropper results to the picker by hand and
 * then read its result intent, a "type" string plus a "data" list of paths.
 */
package com.cyvitra.minitiktok.picker

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.creator.click
import com.cyvitra.minitiktok.creator.createTab
import com.cyvitra.minitiktok.creator.follow
import com.cyvitra.minitiktok.idleUntil
import com.cyvitra.minitiktok.latestToastText
import com.cyvitra.minitiktok.main.launch
import com.cyvitra.minitiktok.startServer
import com.cyvitra.minitiktok.ui.system.chat.ChatAty
import android.view.View
import com.cyvitra.minitiktok.ui.main.three.cooper.CreateCooperAty
import org.junit.After
import standin.Store
import com.cyvitra.minitiktok.ui.main.three.choseimg.ChooseImgVideoAty
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The device's media store: the rows inserted, by their path. */
class MediaRows : ContentProvider() {
    /**
     * The cursor has one column, the file path, which is all the picker is given.
     */
    private val rows = MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA))
    override fun onCreate() = true
    /**
     * Returns the URI it was given, not one for the new row. Null values add a row with a null
     * path.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = uri.also { rows.addRow(arrayOf(values?.get(MediaStore.MediaColumns.DATA))) }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor = rows
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickerTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()


    /** A photo on the device, listed by MediaStore as a phone lists it ([listed] rows of it). */
    private fun devicePhoto(w: Int, h: Int, listed: Int): File {
        val file = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg")
        file.parentFile!!.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The provider has to exist before the inserts below can reach it.
        Robolectric.buildContentProvider(MediaRows::class.java).create(MediaStore.AUTHORITY)
        // The same path is inserted listed times, so the grid shows that many cells for one file.
        repeat(listed) {
            RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ContentValues().apply { put(MediaStore.MediaColumns.DATA, file.absolutePath) })
        }
        return file
    }

    @Test
    fun pickedImageComesBackCroppedToTheRatio() {
        // A 400 by 300 photo listed twice gives the picker two cells to try to pick.
        devicePhoto(400, 300, listed = 2)
        val main = createTab(server)
        main.click(R.id.tv_create_album)
        val album = follow(main, CreateCooperAty::class.java)
        album.click(R.id.imgv_add)
        val request = shadowOf(album).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ChooseImgVideoAty::class.java, request.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { grid.childCount == 2 }
        grid.getChildAt(0).performClick()
        // A second pick when one is already chosen is refused, because the album cover allows one
        // item.
        grid.getChildAt(1).performClick()
        assertEquals("You can pick at most 1 item(s)", latestToastText())
        // Confirming the pick starts the cropper for result, not an immediate return.
        picker.click(R.id.tv_back)

        val crop = shadowOf(picker).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        // UCropActivity's result is forwarded by hand, and the picker then finishes with the
        // cropped file.
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        idleUntil { picker.isFinishing }
        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK to "img_photo", shadowOf(picker).resultCode to result.getStringExtra("type"))
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(result.getStringArrayListExtra("data")!![0], bounds)
        // The crop keeps the full width at a 16:9 ratio: 400 × 9 / 16 = 225.
        assertEquals(400 to 225, bounds.outWidth to bounds.outHeight)

        // the album takes the cropped cover
        shadowOf(album).receiveResult(request.intent, Activity.RESULT_OK, result)
        album.findViewById<EditText>(R.id.edit_title).setText("Rainy days")
        album.click(R.id.relay_ok)
        idleUntil { album.isFinishing }
        val created = server.store().albums.first { Store.s(it, "album_name") == "Rainy days" }
        // The cover uploaded to the server decodes to the same 225 px height, so the album got the
        // cropped image.
        assertEquals(225, server.uploaded(Store.s(created, "cover")).let { BitmapFactory.decodeByteArray(it, 0, it.size).height })
    }

    /** From the start: Messages tab, feedback chat, then its image or video button. */
    private fun chatPicker(button: Int): ChooseImgVideoAty {
        server.store().site.addProperty("version", "1.0.0")
        server.store().ads.clear()
        val main = launch()
        main.click(R.id.linlay_04)
        // The feedback entry only exists once the Messages tab's view is built.
        idleUntil { main.findViewById<View>(R.id.tv_feedback) != null }
        main.click(R.id.tv_feedback)
        val chat = follow(main, ChatAty::class.java)
        chat.click(button)
        return follow(chat, ChooseImgVideoAty::class.java, true)
    }

    @Test
    fun pickedVideoComesBackAsItIs() {
        // The video is 1024 zero bytes. It is only listed and returned, never decoded.
        val file = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_1.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1024)) }
        Robolectric.buildContentProvider(MediaRows::class.java).create(MediaStore.AUTHORITY)
        RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.DATA, file.absolutePath) })
        val picker = chatPicker(R.id.imgv_video)
        val grid = picker.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        picker.click(R.id.tv_back)
        val result = shadowOf(picker).resultIntent
        // A picked video goes back unchanged: type "video" and the original path, with no cropping
        // step.
        assertEquals("video" to listOf(file.absolutePath), result.getStringExtra("type") to result.getStringArrayListExtra("data"))
    }

    @Test
    fun cameraPhotoComesBackTheSameWay() {
        val picker = chatPicker(R.id.imgv_img)
        // tv_right asks the camera for a photo written to a URI the picker chooses.
        picker.click(R.id.tv_right)
        val camera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // the camera app writes the photo where it was asked to
        val out = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        picker.contentResolver.openOutputStream(out)!!.use { Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result carries no data, because the photo is already at the output URI.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val crop = shadowOf(picker).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        idleUntil { picker.isFinishing }
        val result = shadowOf(picker).resultIntent
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(result.getStringArrayListExtra("data")!![0], bounds)
        // Unlike the album cover, this photo comes back from the cropper at its full 120 by 80
        // size.
        assertEquals("img_photo" to (120 to 80), result.getStringExtra("type") to (bounds.outWidth to bounds.outHeight))
    }
}
