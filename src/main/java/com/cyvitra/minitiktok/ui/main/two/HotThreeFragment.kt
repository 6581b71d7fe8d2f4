package com.cyvitra.minitiktok.ui.main.two

import com.by.net.JSONUtils
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.syvaro.common.utils.GsonUtil

/**
 * Hot tab, "Classes": the video classes of the recommended sections, most played first; a tap
 * plays the class's videos.
 */
class HotThreeFragment : HotOneFragment() {
    override fun requestData() {
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getHotVideos(this)
    }

    override fun rows(): ArrayList<Map<String, String>> =
        ArrayList(JSONUtils.parseKeyAndValueToMapList(data["perfect_list"]).sortedByDescending { it["play"]!!.toInt() })

    override fun play(position: Int) {
        UIHelper.gotoHotDetail2(requireActivity(), ArrayList(GsonUtil.GsonToList(list[position]["get_perfect_video"], VideoResponse::class.java)), 0)
    }
}
