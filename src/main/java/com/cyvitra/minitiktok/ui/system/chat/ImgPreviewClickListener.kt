/*
 * On click, starts the image preview activity from the adapter's chat activity, passing this one
 * URL, even a null one, as a single-element string list under the "list" key.
 */
package com.cyvitra.minitiktok.ui.system.chat

import android.content.Intent
import android.os.Bundle
import android.view.View

internal class ImgPreviewClickListener(private val imgUrl: String?, private val adapter: ChatAty.GoldRecyclerAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val list = ArrayList<String?>()
        list.add(imgUrl)
        val bundle = Bundle()
        bundle.putStringArrayList("list", list)
        val intent = Intent(adapter.chatAty, ChooseImagePreviewAty::class.java)
        intent.putExtras(bundle)
        adapter.chatAty.startActivity(intent)
    }
}
