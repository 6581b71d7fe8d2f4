/*
 * Reuses the hot feed's paging, reply handling and playback, changing only the adapter, the
 * request and how videos are read from the reply.
 */
package com.cyvitra.minitiktok.ui.main.one

import com.by.net.JSONUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvitra.minitiktok.adapter.VideoAdapter
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.syvaro.common.utils.GsonUtil

/**
 * Home feed, tab "For you" (the default): the videos of the recommended sections, one a screen.
 */
class VideoPage2Fragment : VideoPageFragment() {
    override fun newAdapter(): BaseQuickAdapter<VideoResponse, BaseViewHolder> = VideoAdapter(ArrayList())

    override fun requestData() {
        loading.setLoadingTip(com.cyvitra.minitiktok.base.XLoadTip.LoadStatus.loading)
        home.getHotVideos(this)
    }

    /**
     * Each section of perfect_list holds a JSON list under get_perfect_video. The lists are joined
     * and the first of each id is kept; for example, sections [A,B] and [B,C] give A,B,C.
     */
    override fun videos(data: String): List<VideoResponse> =
        JSONUtils.parseKeyAndValueToMapList(JSONUtils.parseKeyAndValueToMap(data)["perfect_list"])
            .flatMap { GsonUtil.GsonToList(it["get_perfect_video"], VideoResponse::class.java) }
            .distinctBy { it.id }
}
