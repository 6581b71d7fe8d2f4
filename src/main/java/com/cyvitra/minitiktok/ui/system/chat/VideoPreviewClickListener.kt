/*
 * Opens the video preview activity from the adapter's chat activity, passing the bean's message
 * text under the "video_path" key.
 */
package com.cyvitra.minitiktok.ui.system.chat

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.cyvitra.minitiktok.ui.main.three.chosevideo.ChooseVideoPreviewAty

internal class VideoPreviewClickListener(private val msgBean: MsgBean, private val adapter: ChatAty.GoldRecyclerAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val bundle = Bundle()
        // The cast throws ClassCastException unless msgBean is a MsgImgBean.
        bundle.putString("video_path", (msgBean as MsgImgBean).message)
        val intent = Intent(adapter.chatAty, ChooseVideoPreviewAty::class.java)
        intent.putExtras(bundle)
        adapter.chatAty.startActivity(intent)
    }
}
