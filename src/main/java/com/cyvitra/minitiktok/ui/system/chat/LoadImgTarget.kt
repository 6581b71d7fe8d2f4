/*
 * Shows an already-decoded bitmap in the message view: it makes the view visible, sizes it from
 * the bitmap, sets it and marks the loading tip finished. A failed load hides the view and sets
 * the tip to refresh_white.
 */
package com.cyvitra.minitiktok.ui.system.chat

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

internal class LoadImgTarget(private val imgv_msg: ImageView, private val loadedTip_img: LoadingTip) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
        // An exception while showing the bitmap is swallowed and does not switch the tip to
        // refresh.
        try {

            imgv_msg.visibility = View.VISIBLE

            val w = bitmap.width
            val h = bitmap.height
            UtilsImg.setImagViewW_H(imgv_msg, h, w)
            imgv_msg.setImageBitmap(bitmap)
            loadedTip_img.setLoadingTip(LoadingTip.LoadStatus.finish)
        } catch (ignored: Exception) {
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        try {

            imgv_msg.visibility = View.GONE

            loadedTip_img.setLoadingTip(LoadingTip.LoadStatus.refresh_white)
        } catch (ignored: Exception) {
        }
    }
}
