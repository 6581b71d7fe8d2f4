/*
 * Toggles the listAtten2 entry at bindPosition in the activity's mapAttenSearchCheck, which maps
 * nick to code: a click adds the pair when the nick is absent and removes it when present, then
 * redraws only that row.
 */
package com.cyvitra.minitiktok.ui.main.comment

import android.view.View

class GoldRecyclerAdapter2Click(
    private val adapter: CommentAty.GoldRecyclerAdapter2,
    private val bindPosition: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (adapter.activity.mapAttenSearchCheck.containsKey(adapter.activity.listAtten2[bindPosition]["nick"])) {
            adapter.activity.mapAttenSearchCheck.remove(adapter.activity.listAtten2[bindPosition]["nick"])
        } else {
            adapter.activity.mapAttenSearchCheck[adapter.activity.listAtten2[bindPosition]["nick"] as String] = adapter.activity.listAtten2[bindPosition]["code"] as String
        }
        adapter.activity.adapterAtten?.notifyItemChanged(bindPosition)
    }
}
