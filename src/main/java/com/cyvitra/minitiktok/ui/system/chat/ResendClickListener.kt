/*
 * The listener keeps the position given at construction and reads list_all at that index when
 * clicked.
 */
package com.cyvitra.minitiktok.ui.system.chat

import android.view.View

/**
 * 点击重发：把该条消息状态设为加载中，并刷新该条
 */
internal class ResendClickListener(private val adapter: ChatAty.GoldRecyclerAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val msg = adapter.chatAty.list_all[position]
        msg.status = MsgState.LOADING
        adapter.chatAty.list_all[position] = msg
        // With a null adapter the status still changes, but no row is redrawn.
        adapter.chatAty.adapter?.notifyItemChanged(position)
    }

}
