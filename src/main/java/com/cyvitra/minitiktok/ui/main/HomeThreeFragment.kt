/*
 * The Messages tab: each row opens its list screen, the feedback row opens the chat, and nothing
 * is loaded.
 */
package com.cyvitra.minitiktok.ui.main

import android.view.View
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.ui.main.comment.CommentListAty
import com.cyvitra.minitiktok.ui.main.comment.FansListAty
import com.cyvitra.minitiktok.ui.main.comment.QListAty
import com.cyvitra.minitiktok.ui.main.comment.ZanListAty
import com.cyvitra.minitiktok.ui.system.chat.ChatAty

class HomeThreeFragment : BaseFrg() {
    override fun getLayoutId(): Int = com.cnapp221201.cn221201.R.layout.fragment_home_three

    override fun initView() {
        // The comment, mention, like and fans lists of the Messages tab.
        for ((id, cls) in listOf(R.id.tv_msg_comments to CommentListAty::class.java, R.id.tv_msg_mentions to QListAty::class.java,
                R.id.tv_msg_likes to ZanListAty::class.java, R.id.tv_msg_fans to FansListAty::class.java))
            // rootView!! throws if the root view is missing, while the feedback row below is
            // quietly skipped if absent.
            rootView!!.findViewById<View>(id).setOnClickListener { startActivity(cls) }
        rootView?.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_feedback)?.setOnClickListener { startActivity(ChatAty::class.java) }
    }

    /**
     * There is no data to load; the tab only holds starters for other screens.
     */
    override fun requestData() {}
}
