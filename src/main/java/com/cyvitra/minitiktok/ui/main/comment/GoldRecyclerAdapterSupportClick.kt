package com.cyvitra.minitiktok.ui.main.comment

import android.view.View
import com.mail.comm.net.ApiListener

class GoldRecyclerAdapterSupportClick(
    private val adapter: CommentAty.GoldRecyclerAdapter,
    private val bindPosition: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.activity.startProgressDialog()
        // The activity must implement ApiListener or the cast throws; supportComment is skipped when home is
        // null.
        adapter.activity.home?.supportComment(
            adapter.activity.list[bindPosition]["id"] as String,
            adapter.activity as ApiListener
        )
    }
}
