/*
 * Opens UserCenterActivity for the comment at bindPosition in the activity's list, sending its
 * "user_id" as "userId"; the first adapter's variant reads the adapter's list instead.
 */
package com.cyvitra.minitiktok.ui.main.comment

import android.os.Bundle
import android.view.View
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity

class GoldRecyclerAdapterUserCenterClick(
    private val adapter: CommentAty.GoldRecyclerAdapter,
    private val bindPosition: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val bundle = Bundle()
        bundle.putString("userId", adapter.activity.list[bindPosition]["user_id"])
        adapter.activity.startActivity(UserCenterActivity::class.java, bundle)
    }
}
