/*
 * Readies the activity's shared edit_chat field for a reply to the row at bindPosition in the
 * first adapter's own list: the hint becomes the home_206 string plus that row's nick, and then
 * the field takes focus.
 */
package com.cyvitra.minitiktok.ui.main.comment

import android.view.View
import com.cyvitra.onlyleague.R
import com.sunhapper.spedittool.view.SpEditText

class GoldRecyclerAdapter1ReplyClick(
    private val adapter: CommentAty.GoldRecyclerAdapter1,
    private val bindPosition: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.activity.findViewById<SpEditText>(R.id.edit_chat).hint = adapter.activity.getStrings(com.cnapp221201.cn221201.R.string.home_206) + adapter.list[bindPosition]["nick"]
        // The cast throws if the row's "id" is missing or not a String.
        adapter.activity.parent_id = adapter.list[bindPosition]["id"] as String
        adapter.activity.findViewById<SpEditText>(R.id.edit_chat).requestFocus()
    }
}
