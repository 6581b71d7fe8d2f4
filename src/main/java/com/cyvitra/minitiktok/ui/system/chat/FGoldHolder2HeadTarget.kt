package com.cyvitra.minitiktok.ui.system.chat

import android.graphics.BitmapFactory

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvaro.common.utils.AESFileCrypt

import java.io.File

/**
 * Decrypts the downloaded file and sets the decoded bitmap as this holder's head image.
 */
internal class FGoldHolder2HeadTarget(private val holder: ChatAty.GoldRecyclerAdapter.fGoldViewHolder2) : SimpleTarget<File>() {

    override fun onResourceReady(myResource: File, transition: Transition<in File>?) {
        val bys_Decrypt = AESFileCrypt.decryptData(myResource)
        val bitmap = BitmapFactory.decodeByteArray(bys_Decrypt, 0, bys_Decrypt.size)
        holder.imgv_head.setImageBitmap(bitmap)
    }

}
