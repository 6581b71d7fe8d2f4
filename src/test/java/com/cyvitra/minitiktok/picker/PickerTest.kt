package com.cyvitra.minitiktok.picker

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.idleUntil
import com.cyvitra.minitiktok.ui.main.three.choseimg.ChooseImgVideoAty
import com.syvaro.common.config.AppStatusManager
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
    private val rows = MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA))
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri? = uri.also { rows.addRow(arrayOf(values?.get(MediaStore.MediaColumns.DATA))) }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor = rows
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickerTest {

    /** A photo on the device, listed by MediaStore as a phone lists it. */
    private fun devicePhoto(w: Int, h: Int): File {
        val file = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg")
        file.parentFile!!.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        Robolectric.buildContentProvider(MediaRows::class.java).create(MediaStore.AUTHORITY)
        RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.DATA, file.absolutePath) })
        return file
    }

    @Test
    fun pickedImageComesBackCroppedToTheRatio() {
        AppStatusManager.getInstance().appStatus = 1
        devicePhoto(400, 300)
        val intent = Intent(RuntimeEnvironment.getApplication(), ChooseImgVideoAty::class.java)
            .putExtra("type", "img").putExtra("ratio", "16,9")
        val picker = Robolectric.buildActivity(ChooseImgVideoAty::class.java, intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        picker.findViewById<TextView>(R.id.tv_back).performClick()

        val crop = shadowOf(picker).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        idleUntil { picker.isFinishing }

        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("img_photo", result.getStringExtra("type"))
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(result.getStringArrayListExtra("data")!![0], bounds)
        assertEquals(400 to 225, bounds.outWidth to bounds.outHeight)
    }
}
