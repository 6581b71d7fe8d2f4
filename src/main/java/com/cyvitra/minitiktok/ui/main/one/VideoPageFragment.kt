/*
 * A page of the home feed: a vertical pager of videos that plays the page it stops on. initView
 * makes the adapter through newAdapter and wires the pager. requestData shows the loading tip and
 * fetches the list. onComplete decrypts data, reads the videos through videos(), shows them and
 * plays the first. Subclasses change newAdapter, requestData and videos. The companion's pager and
 * start are shared with PlayListActivity.
 */
package com.cyvitra.minitiktok.ui.main.one

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.by.net.JSONUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.adapter.MainVideoAdapter
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.cyvitra.minitiktok.interfaces.Home
import com.syvaro.common.ui.widget.view.jzplayer.JzvdStdTikTok
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.GsonUtil
import org.xutils.http.RequestParams

/**
 * Home feed, tab "Hot": the most played videos (video/list/hot/perfect), one a screen.
 */
open class VideoPageFragment : BaseFrg() {
    var home = Home()
    /**
     * The page playing now; onResume plays it again.
     */
    var current = 0
    lateinit var adapter: BaseQuickAdapter<VideoResponse, BaseViewHolder>
    /**
     * Looked up on each use. requireView throws when the fragment has no view.
     */
    val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
    val loading: XLoadTip get() = requireView().findViewById(R.id.loading)

    override fun getLayoutId(): Int = R.layout.frg_video_page

    open fun newAdapter(): BaseQuickAdapter<VideoResponse, BaseViewHolder> = MainVideoAdapter(ArrayList())

    /** The videos of the page from the decrypted reply. */
    open fun videos(data: String): List<VideoResponse> =
        GsonUtil.GsonToList(JSONUtils.parseKeyAndValueToMap(data)["hot_video"], VideoResponse::class.java)

    override fun initView() {
        adapter = newAdapter()
        pager(recyclerView, adapter) { play(it) }
        loading.setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                requestData()
            }
        })
    }

    override fun requestData() {
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getHotList(this)
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        val map = JSONUtils.parseKeyAndValueToMap(result)
        // Both reply types go through the same code, so a subclass's request is handled here too.
        if (type != "hot/list" && type != "hot/video") return
        // A reply that is not 200 shows the error tip and stops.
        if (map["code"] != "200") return loading.setLoadingTip(XLoadTip.LoadStatus.error)
        val list = videos(AESCBCCrypt.aesDecrypt(map["data"]))
        loading.setLoadingTip(if (list.isEmpty()) XLoadTip.LoadStatus.empty else XLoadTip.LoadStatus.finish)
        adapter.setNewData(list)
        // Posted so the rows exist before play. A reload starts again at the first video.
        recyclerView.post { play(0) }
    }

    /**
     * No type check, so any failed request shows the error tip.
     */
    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
        loading.setLoadingTip(XLoadTip.LoadStatus.error)
    }

    fun play(position: Int) {
        // A hidden fragment, such as another home tab, does not start playing. -1 comes from the
        // pager when no row is fully visible.
        if (position < 0 || !isVisible) return
        current = position
        start(recyclerView, position)
    }

    override fun onResume() {
        super.onResume()
        // onResume can come before the view exists, and the getters need it.
        if (view != null) play(current)
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    companion object {
        /** Makes [list] a pager of [adapter]'s videos, one a screen, that calls [play] with the page it stops at. */
        fun pager(list: RecyclerView, adapter: RecyclerView.Adapter<*>, play: (Int) -> Unit) {
            list.layoutManager = LinearLayoutManager(list.context)
            // Snaps each fling to one full row. A RecyclerView takes only one such helper, so
            // calling pager twice on the same list throws.
            PagerSnapHelper().attachToRecyclerView(list)
            list.adapter = adapter
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE)
                        // Gives -1 when no row is fully in view; play and playAt both ignore it.
                        play((rv.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
                }
            })
        }

        /** Starts the preloaded player of row [position]. */
        fun start(list: RecyclerView, position: Int) {
            // Does nothing when the row is not laid out or has no player.
            list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<JzvdStdTikTok>(R.id.videoPlayer)?.startVideoAfterPreloading()
        }
    }
}
