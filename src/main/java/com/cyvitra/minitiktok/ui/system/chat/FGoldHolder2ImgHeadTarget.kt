package com.cyvitra.minitiktok.ui.system.chat

import android.graphics.BitmapFactory

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvaro.common.utils.AESFileCrypt

import java.io.File

/**
 * Decrypts the downloaded file and sets the decoded bitmap as this image holder's head view.
 */
internal class FGoldHolder2ImgHeadTarget(private val img: ChatAty.GoldRecyclerAdapter.fGoldViewHolder2Img) : SimpleTarget<File>() {

    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        val bys_Decrypt = AESFileCrypt.decryptData(resource)
        val myBitmap = BitmapFactory.decodeByteArray(bys_Decrypt, 0, bys_Decrypt.size)
        img.imgv_head.setImageBitmap(myBitmap)
    }
}
