package com.cyvitra.minitiktok.ui.main.comment

import android.view.View
import com.mail.comm.net.ApiListener

class GoldRecyclerAdapter1SupportClick(
    private val adapter: CommentAty.GoldRecyclerAdapter1,
    private val bindPosition: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.activity.startProgressDialog()
        // The id comes from adapter.list. The activity must implement ApiListener, and supportComment is
        // skipped when home is null.
        adapter.activity.home?.supportComment(
            adapter.list[bindPosition]["id"] as String,
            adapter.activity as ApiListener
        )
    }
}
