/*
 * Handles a tap on one piece of a comment's content. Here position picks the piece in listContent,
 * and index picks the comment in the activity's list. A piece without a "code" starts a reply to
 * that comment; otherwise "code" is sent as "userId" and UserCenterActivity opens.
 */
package com.cyvitra.minitiktok.ui.main.comment

import android.os.Bundle
import android.text.TextUtils
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity
import com.cyvitra.onlyleague.R
import com.sunhapper.spedittool.view.SpEditText

class GoldRecyclerAdapterContentClick(
    private val listContent: ArrayList<*>,
    private var index: Int,
    private val adapter: CommentAty.GoldRecyclerAdapter,
    private val bindPosition: Int
) : ClickListener {
    override fun click(
        position:Int
    ) {
        // TextUtils.isEmpty is true for both null and "", so a missing or empty "code" both take
        // the reply branch.
        if (TextUtils.isEmpty((listContent[position] as Map<*, *>)["code"] as String?)) {
            adapter.activity.findViewById<SpEditText>(R.id.edit_chat).hint = adapter.activity.getStrings(com.cnapp221201.cn221201.R.string.home_206) + adapter.activity.list[index]["nick"]
            adapter.activity.parent_id = adapter.activity.list[index]["id"] as String
            adapter.activity.findViewById<SpEditText>(R.id.edit_chat).requestFocus()
        } else {
            val bundle = Bundle()
            bundle.putString("userId", (listContent[position] as Map<*, *>)["code"] as String?)
            adapter.activity.startActivity(UserCenterActivity::class.java, bundle)
        }
    }
}
