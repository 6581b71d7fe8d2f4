/*
 * Handles the video message image: it receives the downloaded file, decrypts it with AESFileCrypt
 * and decodes the bytes to a bitmap before showing it. On success the view becomes visible, is
 * sized from the bitmap, and the tip shows finish. Null, empty or undecodable data and any thrown
 * exception all go through onLoadFailed instead.
 */
package com.cyvitra.minitiktok.ui.system.chat

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvaro.common.utils.AESFileCrypt

import java.io.File

import org.xutils.common.util.LogUtil

internal class LoadVideoImgFileTarget(private val imgv_msg: ImageView, private val loadedTip_img: LoadingTip) : SimpleTarget<File>() {

    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        try {
            val bytes = AESFileCrypt.decryptData(resource)
            // Null or empty decrypted data is logged and shows the reload tip, as a failed download
            // does.
            if (bytes != null &&bytes.size != 0) {
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                // Bytes that do not decode show it too.
                if (bitmap == null) { onLoadFailed(null); return }
                imgv_msg.visibility = View.VISIBLE

                val w = bitmap.width
                val h = bitmap.height
                // Sizing happens before the bitmap is set, using the decoded width and height.
                UtilsImg.setImagViewW_H(imgv_msg, h, w)
                imgv_msg.setImageBitmap(bitmap)
                loadedTip_img.setLoadingTip(LoadingTip.LoadStatus.finish)
            } else {
                LogUtil.e("simpleTarget=null")
                onLoadFailed(null)
            }
        } catch (ignored: Exception) {
            // Exceptions from decryption, decoding or the view calls end up here.
            onLoadFailed(null)
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // A throw from the view or tip during failure handling is ignored.
        try {
            imgv_msg.visibility = View.GONE
            loadedTip_img.setLoadingTip(LoadingTip.LoadStatus.refresh_white)
        } catch (ignored: Exception) {
        }
    }
}
