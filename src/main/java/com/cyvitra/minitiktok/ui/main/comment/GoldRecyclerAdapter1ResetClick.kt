/*
 * Cancels a pending reply started from the first adapter: parent_id goes back to "0", and the
 * activity's edit_chat field gets the home_76 hint, loses its typed text and gives up focus.
 */
package com.cyvitra.minitiktok.ui.main.comment

import android.view.View
import com.cyvitra.onlyleague.R
import com.sunhapper.spedittool.view.SpEditText

class GoldRecyclerAdapter1ResetClick(
    private val adapter: CommentAty.GoldRecyclerAdapter1,
    private val bindPosition: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.activity.parent_id = "0"
        adapter.activity.findViewById<SpEditText>(R.id.edit_chat).hint = adapter.activity.getStrings(com.cnapp221201.cn221201.R.string.home_76)
        adapter.activity.findViewById<SpEditText>(R.id.edit_chat).setText("")
        adapter.activity.findViewById<SpEditText>(R.id.edit_chat).clearFocus()
    }
}
