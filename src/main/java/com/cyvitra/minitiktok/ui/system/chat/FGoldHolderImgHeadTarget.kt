package com.cyvitra.minitiktok.ui.system.chat

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.syvaro.common.utils.AESFileCrypt

import java.io.File

import org.xutils.common.util.LogUtil

/**
 * Decrypts a downloaded avatar file and sets the decoded bitmap on the image holder's head view. A
 * newer load into the same view cancels this one.
 */
internal class FGoldHolderImgHeadTarget(img: ChatAty.GoldRecyclerAdapter.fGoldViewHolderImg) : CustomViewTarget<ImageView, File>(img.imgv_head) {


    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        try {
            val bytes = AESFileCrypt.decryptData(resource)
            // Null or empty data is only logged. Bytes that do not decode leave the previous head
            // image in place.
            if (bytes != null &&bytes.size != 0) {
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (bitmap == null) {
                    return
                } else {
                    view.setImageBitmap(bitmap)
                }
            } else {
                LogUtil.e("simpleTarget=null")
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) { view.setImageDrawable(errorDrawable) }

    override fun onResourceCleared(placeholder: Drawable?) {}

}
