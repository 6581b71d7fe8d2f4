/*
 * Shows one user's page. onCreate takes userId, starts a user search with it and opens the first
 * tab. The "list/search" reply fills the header from the one result whose code equals userId.
 * showTab keeps one fragment per entry of types, added the first time its tab is chosen and
 * hidden, not removed, when another tab is chosen.
 */
package com.cyvitra.minitiktok.ui.main.one

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.widget.dialog.UserMoreDialog
import com.cyvitra.minitiktok.ui.main.comment.FansListAty
import com.syvaro.common.utils.AESCBCCrypt
import org.xutils.http.RequestParams

/**
 * A user's page (extra `userId`): the user's row (from the user search by id) and three tabs of
 * videos: works, liked, bought. "More" opens the report/block sheet.
 */
class UserCenterActivity : BaseAty() {
    var userId = ""
    /**
     * Starts at -1 so that the first showTab(0) is not skipped as a repeat.
     */
    var index = -1
    var home = Home()
    /**
     * Each entry is both the fragment's list type and its tag. The order matches tv_01..tv_03 and
     * linlay_01..linlay_03.
     */
    val types = arrayOf("user/list", "like/list", "buy/list")

    override fun getLayoutId(): Int = R.layout.aty_user_center

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = intent.getStringExtra("userId") ?: ""
        home.searchUsers(1, userId, "1", this)
        showTab(0)
    }

    fun showTab(i: Int) {
        if (index == i) return
        index = i
        val t = supportFragmentManager.beginTransaction()
        for (k in types.indices) {
            // Looking up by tag also finds fragments the fragment manager restored, so they are
            // shown rather than added twice.
            val f = supportFragmentManager.findFragmentByTag(types[k])
            if (k == i) {
                if (f == null) t.add(R.id.framlay_content, UserHomeViedoFrg.newInstance(types[k], userId), types[k]) else t.show(f)
            } else if (f != null) t.hide(f)
        }
        // Does not throw when the state is already saved, but the tab change may then be lost.
        t.commitAllowingStateLoss()
        val tabs = arrayOf(R.id.tv_01, R.id.tv_02, R.id.tv_03)
        for (k in tabs.indices) findViewById<TextView>(tabs[k]).setTextColor(resources.getColor(if (k == i) R.color.main_color else R.color.mainnocheck))
    }

    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back -> finish()
            R.id.linlay_01 -> showTab(0)
            R.id.linlay_02 -> showTab(1)
            R.id.linlay_03 -> showTab(2)
            R.id.tv_more -> UserMoreDialog(this).show()
            R.id.tv_fen -> startActivity(Intent(this, FansListAty::class.java).putExtra("to_user_id", userId))
        }
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)
        val map = JSONUtils.parseKeyAndValueToMap(result)
        if (type != "list/search" || map["code"] != "200") return
        // The search can return other users too. With no exact code match, nothing on the header
        // changes.
        val user = JSONUtils.parseKeyAndValueToMapList(AESCBCCrypt.aesDecrypt(map["data"])).firstOrNull { it["code"] == userId } ?: return
        ImageLoader.loadImageAes(user["avatar"], findViewById<ImageView>(R.id.imgv_head))
        findViewById<TextView>(R.id.tv_name).text = user["nick"]
        findViewById<TextView>(R.id.tv_id).text = getString(R.string.user_id, user["code"])
        // The fans, follows and videos counts fill user_counts in that order.
        findViewById<TextView>(R.id.tv_fen).text = getString(R.string.user_counts, user["fans"], user["follows"], user["videos"])
        findViewById<TextView>(R.id.tv_sign).text = user["intro"]
    }
}
