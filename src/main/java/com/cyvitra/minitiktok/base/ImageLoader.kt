/*
 * Loads images into ImageViews through Glide, skipping its memory cache. Plain URLs and local
 * video files are decoded by Glide directly. Encrypted images are fetched as files, decrypted by
 * AESFileCrypt and decoded with MyUtils.byteToBitmap. They are then shrunk to fit either the
 * screen or a given width and height before being set on the view. Every loadImageAes and
 * loadImageCircle3 overload checks its inputs and hands off to one of the two loadImageAes3
 * functions, which keep the pending target in the view's tag so a new request cancels the older
 * one.
 */
package com.cyvitra.minitiktok.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.syvaro.common.utils.AESFileCrypt
import com.cyvitra.minitiktok.utils.MyUtils
import com.zhy.autolayout.config.AutoLayoutConifg
import java.io.File
import java.lang.ref.SoftReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.xutils.common.util.LogUtil

@SuppressLint("CheckResult")
class ImageLoader {
    companion object {
        /**
         * Returns quietly on a null context, a null view or an empty URL; otherwise Glide decodes
         * the URL itself, with no decryption.
         */
        fun loadImage(context: Context?, url: String?, imgv: ImageView?) {
            if (context == null) {
                return
            }
            if (TextUtils.isEmpty(url)){ return}
            if (imgv == null) {
                return
            }
            Glide.with(context).load(url).skipMemoryCache(true).into(imgv!!)
        }

        /**
         * The context is only checked; loading runs through loadImageAes3, which binds Glide to
         * the view.
         */
        fun loadImageCircle3(context: Context?, url: String?, imgv: ImageView?){
            if (context == null){ return }
            if (TextUtils.isEmpty(url)){ return }
            if (imgv == null){ return }
            loadImageAes3(url, imgv)
        }

        fun loadImageAes(context: Context?, url: String?, imgv: ImageView?){
            if (context == null){
                return
            }
            if (TextUtils.isEmpty(url)){
                return
            }
            if (imgv == null){
                return
            }
            loadImageAes3(url, imgv)

        }

        /**
         * Without maxW and maxH, the image is fitted to the screen by the loadImageAes3 that takes
         * inSampleSize, with inSampleSize left at 1.
         */
        fun loadImageAes(url: String?, imgv: ImageView?){
            if (TextUtils.isEmpty(url)){
                return
            }
            if (imgv == null){
                return
            }
            loadImageAes3(url, imgv)
        }

        /**
         * With maxW and maxH, the bitmap is fitted into that box instead of the screen.
         */
        fun loadImageAes(url: String?, imgv: ImageView?, maxW: Int, maxH: Int){
            if (TextUtils.isEmpty(url)){
                return
            }
            if (imgv == null){
                return
            }
            loadImageAes3(url, imgv, maxW, maxH)
        }

        fun loadImageAes(context: Context?, url: String?, imgv: ImageView?, maxW: Int, maxH: Int){
            if (context == null){
                return
            }
            if (TextUtils.isEmpty(url)){
                return
            }
            if (imgv == null){
                return
            }
            loadImageAes3(url, imgv, maxW, maxH)
        }

        /**
         * coroutineScope and inSampleSize are forwarded unchanged to loadImageAes3.
         */
        fun loadImageAes(url: String?, imgv: ImageView?, maxW: Int, maxH: Int, coroutineScope: CoroutineScope?=null, inSampleSize: Int=1){
            if (TextUtils.isEmpty(url)){ return }
            if (imgv == null){ return }
            loadImageAes3(url, imgv, maxW, maxH, coroutineScope, inSampleSize)
        }

        /*inSampleSize=1是原图，2是原图的1半，3是原图的1/3，依次类推*/
        fun loadImageAes3(url: String?, imgv: ImageView?, inSampleSize: Int = 1){
            // Each call builds a new target, so the view and sample size of this request are
            // captured in it.
            val ctarget = object : CustomTarget<File>(){
                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?,
                ) {
                    try {
                        // Decrypts the whole downloaded file into memory; null or empty output is
                        // logged and nothing is shown.
                        val bbs = AESFileCrypt.decryptData(resource)
                        if (bbs == null || bbs.isEmpty()){
                            LogUtil.e("simpleTarget=null")
                            return
                        }
                        val wm = AutoLayoutConifg.getInstance().screenWidth
                        val wh = AutoLayoutConifg.getInstance().screenHeight
                        // The screen size is passed to the decode and is also used as the bound
                        // for the fit below.
                        val bitmap = MyUtils.byteToBitmap(bbs, inSampleSize, wm, wh)
                        if (bitmap == null){
                            return
                        }
                        val scaledBitmap: Bitmap
                        // Width is capped to the screen first, keeping the aspect ratio, and then
                        // height is capped. With a 1080x1920 screen and a 2160x4000 bitmap,
                        // multiple is 0.5, so height becomes 2000; that exceeds 1920, so zk is
                        // 0.96, width becomes 1036 and height 1920.
                        var bitmapWidth = wm
                        var bitmapHeight: Int = bitmap.height
                        if (bitmap.width > wm) {
                            val multiple = bitmapWidth * 1F / bitmap.width
                            bitmapHeight = (multiple * bitmap.height).toInt()
                        } else {
                            bitmapWidth = bitmap.width
                        }
                        if (bitmapHeight > wh) {
                            val zk = wh * 1F / bitmapHeight
                            bitmapWidth = (bitmapWidth * zk).toInt()
                            bitmapHeight = wh
                        }
                        // When neither cap changed the size, the decoded bitmap is shown as it is
                        // and is not recycled.
                        if (bitmap.width == bitmapWidth && bitmap.height == bitmapHeight) {
                            imgv?.setImageBitmap(bitmap)
                        } else {
                            scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, false)
                            // The scaled bitmap is still held by scaledBitmap, so get returns it.
                            val wscaledBitmap = SoftReference(scaledBitmap).get()
                            imgv?.setImageBitmap(wscaledBitmap)
                            // The original is no longer shown once the scaled copy is set, so its
                            // memory is released.
                            if (!bitmap.isRecycled){
                                bitmap.recycle()
                                System.gc()
                            }
                        }
                    } catch (e: Exception){ LogUtil.e("loadImageAes3"+e.message) }

                }

                // The view keeps its current bitmap when Glide clears this target.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

            }
            // The target is built before this check, but nothing is requested for an empty URL or
            // a null view.
            if (TextUtils.isEmpty(url)){return}
            if (imgv != null){
                // The image is fetched as a file because its bytes must be decrypted before
                // decoding. The memory cache is skipped, and the result goes to ctarget instead of
                // straight into the view. A request still running for this view is cleared
                // first, so its late result cannot replace the image asked for now.
                (imgv.tag as? CustomTarget<*>)?.let { Glide.with(imgv).clear(it) }
                imgv.tag = ctarget
                Glide.with(imgv).asFile().load(url).dontAnimate()
                    .skipMemoryCache(true).into(ctarget)
            }
        }

        fun loadImageAes3(url: String?, imgv: ImageView?, maxW: Int, maxH: Int, coroutineScope: CoroutineScope?=null, inSampleSize: Int=1){
            val ctarget = object : CustomTarget<File>(){
                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?,
                ) {
                    try {
                        val bbs = AESFileCrypt.decryptData(resource)
                        if (bbs == null || bbs.isEmpty()){
                            return
                        }
                        // Here maxW and maxH bound both the decode and the fit instead of the
                        // screen size.
                        val bitmap = MyUtils.byteToBitmap(bbs, inSampleSize, maxW, maxH)
                        if (bitmap == null){
                            return
                        }
                        val scaledBitmap: Bitmap
                        var bitmapWidth: Int
                        var bitmapHeight: Int = bitmap.height
                        // With maxW and maxH of 500 and a 400x800 bitmap, width stays 400; height
                        // 800 exceeds 500, so zk is 0.625, giving 250x500.
                        if (bitmap.width > maxW) {
                            bitmapWidth = maxW
                            val multiple = bitmapWidth * 1F / bitmap.width
                            bitmapHeight = (multiple * bitmap.height).toInt()
                        } else {
                            bitmapWidth = bitmap.width
                        }
                        if (bitmapHeight > maxH) {
                            val zk = maxH * 1F / bitmapHeight
                            bitmapWidth = (bitmapWidth * zk).toInt()
                            bitmapHeight = maxH
                        }
                        if (bitmap.width == bitmapWidth && bitmap.height == bitmapHeight) {
                            imgv?.setImageBitmap(bitmap)
                        } else {
                            scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, false)
                            val wscaledBitmap = SoftReference(scaledBitmap).get()
                            imgv?.setImageBitmap(wscaledBitmap)
                            if (!bitmap.isRecycled){
                                bitmap.recycle()
                                System.gc()
                            }
                        }
                    } catch (e: Exception){ LogUtil.e("loadImageAes3"+e.message) }

                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

            }
            if (TextUtils.isEmpty(url)){return}
            if (imgv != null){
                (imgv.tag as? CustomTarget<*>)?.let { Glide.with(imgv).clear(it) }
                // Any earlier tag value is overwritten; the stored target lets the next call on
                // this view find and clear it.
                imgv.tag = ctarget
                Glide.with(imgv).asFile().load(url).dontAnimate()
                    .skipMemoryCache(true).into(ctarget)
            }
        }

        /*协程内执行的在这里清理*/
        fun clear(imgv: ImageView, coroutineScope: CoroutineScope?, customTarget: CustomTarget<File>){
            // Nothing happens with a null scope; otherwise the clear is posted to the main thread,
            // where Glide expects clear calls.
            coroutineScope?.launch {
                withContext(Dispatchers.Main){
                    Glide.with(imgv).clear(customTarget)
                }
            }

        }

        /**
         * A null context returns early; a null view or any Glide failure lands in the catch and is
         * only printed.
         */
        fun loadVideoThumb(context: Context?, file: File?, imageView: ImageView?) {
            if (context == null) {
                return
            }
            try {
                val loadType: RequestBuilder<Drawable> = Glide.with(context)
                    .asDrawable()
                    .load(Uri.fromFile(file))
                    .skipMemoryCache(true)
                loadType.into(imageView!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
