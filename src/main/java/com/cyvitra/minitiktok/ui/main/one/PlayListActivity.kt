/*
 * Plays a vertical pager of videos, one a screen. onCreate fills list from the intent and builds
 * the adapter. VideoPageFragment.pager then calls playAt each time a fling stops, and showAt opens
 * the starting page. Picking a video in the album sheet calls setSelectIndex, which fetches that
 * album's videos. The "video/list" reply replaces list and plays the picked index. onPause
 * releases every player, and onResume plays current again.
 */
package com.cyvitra.minitiktok.ui.main.one

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.adapter.VideoAdapter
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.bean.hot.AlbumVideoResponse
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.widget.dialog.PlayListVideoBoxDialog
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.GsonUtil
import org.xutils.http.RequestParams

/**
 * The player: a list of videos, one a screen, given as `videoList` (+ `currentPosition`) or as the
 * JSON text `videoList_str` (one video or a list). A video of an album opens the album sheet.
 */
class PlayListActivity : BaseAty() {
    var list = ArrayList<VideoResponse>()
    /**
     * The index playing now. The album button and onResume both use it.
     */
    var current = 0
    /**
     * Holds the sheet's pick until the album reply arrives.
     */
    var pickIndex = 0
    var home = Home()
    lateinit var adapter: VideoAdapter
    val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)

    override fun getLayoutId(): Int = R.layout.aty_play_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val str = intent.getStringExtra("videoList_str")
        if (str != null) {
            // The first non-space character picks the form: "[{…},{…}]" adds two videos, and "{…}"
            // adds one.
            if (str.trim().startsWith("[")) list.addAll(GsonUtil.GsonToList(str, VideoResponse::class.java))
            else list.add(GsonUtil.GsonToBean(str, VideoResponse::class.java))
        } else {
            (intent.getSerializableExtra("videoList") as? List<VideoResponse>)?.let { list.addAll(it) }
        }
        // Defaults to 0. An index out of range only makes playAt return.
        current = intent.getIntExtra("currentPosition", 0)
        adapter = VideoAdapter(list)
        VideoPageFragment.pager(recyclerView, adapter) { playAt(it) }
        showAt(current)
    }

    fun showAt(index: Int) {
        recyclerView.scrollToPosition(index)
        // Posted so that it runs after layout; before that, start would find no view holder for
        // the row.
        recyclerView.post { playAt(index) }
    }

    /** Shows the album bar of the video at [index] and plays it. */
    fun playAt(index: Int) {
        // Covers an empty list and the -1 the pager reports when no row is fully visible.
        if (index < 0 || index >= list.size) return
        current = index
        val video = list[index]
        val tvAlbum = findViewById<TextView>(R.id.tv_album)
        // An empty album_id or "0" means the video is in no album, so the bar is hidden.
        tvAlbum.visibility = if (TextUtils.isEmpty(video.album_id) || video.album_id == "0") View.GONE else View.VISIBLE
        tvAlbum.text = getString(R.string.play_album, video.album_name)
        VideoPageFragment.start(recyclerView, index)
    }

    /** The album sheet's pick: plays the album from that video. */
    fun setSelectIndex(index: Int) {
        pickIndex = index
        // Asks for the album of the video now playing; the reply comes to onComplete as
        // "video/list".
        home.getAlbumVideoLists(list[current].album_id, this)
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)
        val map = JSONUtils.parseKeyAndValueToMap(result)
        if (type == "video/list" && map["code"] == "200") {
            val album = GsonUtil.GsonToBean(AESCBCCrypt.aesDecrypt(map["data"]), AlbumVideoResponse::class.java)
            // Stops the old players before their rows are replaced.
            Jzvd.releaseAllVideos()
            list.clear()
            list.addAll(album.video_list)
            adapter.notifyDataSetChanged()
            // pickIndex counts within the album list. Past its end, playAt does nothing.
            showAt(pickIndex)
        }
    }

    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back -> finish()
            R.id.tv_album -> {
                val dialog = PlayListVideoBoxDialog(this)
                dialog.setActivity(this)
                dialog.show()
                dialog.setId(list[current].album_id)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first start the row may not be laid out yet. Then start finds no holder, and the
        // play posted by showAt does the work.
        playAt(current)
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }
}
