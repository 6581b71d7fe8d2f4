/*
 * Opens UserCenterActivity for the row at bindPosition in the first adapter's own list, passing
 * that row's "user_id" under the bundle key "userId".
 */
package com.cyvitra.minitiktok.ui.main.comment

import android.os.Bundle
import android.view.View
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity

class GoldRecyclerAdapter1UserCenterClick(
    private val adapter: CommentAty.GoldRecyclerAdapter1,
    private val bindPosition: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val bundle = Bundle()
        bundle.putString("userId", adapter.list[bindPosition]["user_id"])
        adapter.activity.startActivity(UserCenterActivity::class.java, bundle)
    }
}
