/*
 * Toggles the listAttenSearch entry at bindPosition in mapAttenSearchCheck (nick to code) and
 * redraws that row; since GoldRecyclerAdapter2Click edits the same map, a nick added from either
 * list is removed by clicking the same nick in the other.
 */
package com.cyvitra.minitiktok.ui.main.comment

import android.view.View

class GoldRecyclerAdapter3Click(
    private val adapter: CommentAty.GoldRecyclerAdapter3,
    private val bindPosition: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (adapter.activity.mapAttenSearchCheck.containsKey(adapter.activity.listAttenSearch[bindPosition]["nick"])) {
            adapter.activity.mapAttenSearchCheck.remove(adapter.activity.listAttenSearch[bindPosition]["nick"])
        } else {
            adapter.activity.mapAttenSearchCheck[adapter.activity.listAttenSearch[bindPosition]["nick"] as String] = adapter.activity.listAttenSearch[bindPosition]["code"] as String
        }
        adapter.activity.adapterAttenSearch?.notifyItemChanged(bindPosition)
    }
}
