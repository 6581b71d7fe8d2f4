/*
 * Handles a tap on one piece of a reply's text in the second-level comment list. The piece at
 * position in listContent either starts a reply to the comment at index in adapter.list, by
 * setting the chat box hint and activity.parent_id and focusing the box, or opens the user whose
 * id is the piece's code.
 */
package com.cyvitra.minitiktok.ui.main.comment

import android.os.Bundle
import android.text.TextUtils
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity
import com.cyvitra.onlyleague.R
import com.sunhapper.spedittool.view.SpEditText

class GoldRecyclerAdapter1ContentClick(
    private val listContent: ArrayList<*>,
    private var index: Int,
    private val adapter: CommentAty.GoldRecyclerAdapter1,
    private val bindPosition: Int
) : ClickListener {
    override fun click(
        position:Int
    ) {
        // Unlike GoldRecyclerAdapterContentClick, the comment at index is read from adapter.list, not
        // activity.list. An empty or missing "code" means a reply; otherwise code opens a profile.
        if (TextUtils.isEmpty((listContent[position] as Map<*, *>)["code"] as String?)) {
            adapter.activity.findViewById<SpEditText>(R.id.edit_chat).hint = adapter.activity.getStrings(com.cnapp221201.cn221201.R.string.home_206) + adapter.list[index]["nick"]
            // The id must be a non-null String, or the cast fails.
            adapter.activity.parent_id = adapter.list[index]["id"] as String
            adapter.activity.findViewById<SpEditText>(R.id.edit_chat).requestFocus()
        } else {
            val bundle = Bundle()
            // UserCenterActivity reads this extra as the user to show.
            bundle.putString("userId", (listContent[position] as Map<*, *>)["code"] as String?)
            adapter.activity.startActivity(UserCenterActivity::class.java, bundle)
        }
    }
}
