package com.cyvitra.minitiktok.ui.system.chat

import android.content.Intent
import android.os.Bundle
import android.view.View

import kotlin.jvm.internal.Ref

internal class ImgPreviewClickListener2(private val imgUrl: Ref.ObjectRef<String?>, private val adapter: ChatAty.GoldRecyclerAdapter, private val position: Int) : View.OnClickListener {


    override fun onClick(view: View) {
        val list = ArrayList<String?>()
        // The URL is read from the shared ref at click time, so later updates to it are seen.
        list.add(imgUrl.element)
        val bundle = Bundle()
        bundle.putStringArrayList("list", list)
        val intent = Intent(adapter.chatAty, ChooseImagePreviewAty::class.java)
        intent.putExtras(bundle)
        adapter.chatAty.startActivity(intent)
    }
}
