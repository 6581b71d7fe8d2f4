/*
 * Readies the shared edit_chat field for a reply to the comment at bindPosition in the activity's
 * list, unlike GoldRecyclerAdapter1ReplyClick, which reads the adapter's own list.
 */
package com.cyvitra.minitiktok.ui.main.comment

import android.view.View
import com.cyvitra.onlyleague.R
import com.sunhapper.spedittool.view.SpEditText

class GoldRecyclerAdapterReplyClick(
    private val adapter: CommentAty.GoldRecyclerAdapter,
    private val bindPosition: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.activity.findViewById<SpEditText>(R.id.edit_chat).hint = adapter.activity.getStrings(com.cnapp221201.cn221201.R.string.home_206) + adapter.activity.list[bindPosition]["nick"]
        // Throws if "id" is absent or not a String.
        adapter.activity.parent_id = adapter.activity.list[bindPosition]["id"] as String
        adapter.activity.findViewById<SpEditText>(R.id.edit_chat).requestFocus()
    }
}
