package com.cyvitra.minitiktok.ui.main.three.choseimg

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import java.io.File

/**
 * Reads the device's images (or videos) from MediaStore, newest first, off the main thread, and
 * hands the files that exist to the callback on the main thread.
 */
class ChooseImageUtil(val context: Context?) {

    fun getLocalImageList(callback: CommonCallback<List<ChooseImageBean>>) {
        getLocalList(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, callback)
    }

    fun getLocalVideoList(callback: CommonCallback<List<ChooseImageBean>>) {
        getLocalList(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, callback)
    }

    private fun getLocalList(uri: Uri, callback: CommonCallback<List<ChooseImageBean>>) {
        val resolver = context?.contentResolver ?: return
        Thread {
            val list = ArrayList<ChooseImageBean>()
            resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")?.use {
                while (it.moveToNext()) {
                    val file = File(it.getString(0) ?: continue)
                    if (file.isFile) list.add(ChooseImageBean(file))
                }
            }
            Handler(Looper.getMainLooper()).post { callback.callback(list) }
        }.start()
    }
}
