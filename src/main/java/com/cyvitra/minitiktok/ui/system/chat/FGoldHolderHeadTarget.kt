package com.cyvitra.minitiktok.ui.system.chat

import android.graphics.BitmapFactory

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvaro.common.utils.AESFileCrypt

import java.io.File

import org.xutils.common.util.LogUtil

/**
 * Decrypts a downloaded avatar file and sets the decoded bitmap on the holder's head image.
 */
internal class FGoldHolderHeadTarget(private val holder: ChatAty.GoldRecyclerAdapter.fGoldViewHolder) : SimpleTarget<File>() {


    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        try {
            val bys_Decrypt = AESFileCrypt.decryptData(resource)
            // Null or empty data is only logged. Bytes that do not decode leave the previous head
            // image in place.
            if (bys_Decrypt != null &&bys_Decrypt.size != 0) {
                val bitmap = BitmapFactory.decodeByteArray(bys_Decrypt, 0, bys_Decrypt.size)
                if (bitmap == null) {
                    return
                } else {
                    holder.imgv_head.setImageBitmap(bitmap)
                }
            } else {
                LogUtil.e("simpleTarget=null")
            }
        } catch (ignored: Exception) {
        }
    }

}
