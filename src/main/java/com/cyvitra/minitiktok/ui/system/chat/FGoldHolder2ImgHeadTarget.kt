package com.cyvitra.minitiktok.ui.system.chat

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.syvaro.common.utils.AESFileCrypt

import java.io.File

/**
 * Decrypts the downloaded file and sets the decoded bitmap as this image holder's head view. A
 * newer load into the same view cancels this one.
 */
internal class FGoldHolder2ImgHeadTarget(img: ChatAty.GoldRecyclerAdapter.fGoldViewHolder2Img) : CustomViewTarget<ImageView, File>(img.imgv_head) {

    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        val bytes = AESFileCrypt.decryptData(resource)
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        view.setImageBitmap(bitmap)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) { view.setImageDrawable(errorDrawable) }

    override fun onResourceCleared(placeholder: Drawable?) {}
}
