package com.cyvitra.minitiktok.ui.main.two

import android.app.Activity
import android.content.Intent
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.cyvitra.minitiktok.ui.main.one.PlayListActivity

/**
 * Opens the screens of the Hot tab.
 */
object UIHelper {
    /** Plays [list] from [position]. */
    fun gotoHotDetail2(activity: Activity, list: ArrayList<VideoResponse>, position: Int) {
        activity.startActivity(Intent(activity, PlayListActivity::class.java)
            .putExtra("videoList", list).putExtra("currentPosition", position))
    }
}
