/*
 * Shows a numbered list of hot videos. requestData sets the tip to loading and asks Home, with
 * this fragment as listener. onComplete decrypts the reply's data field into data and rebuilds
 * list through rows(), and the adapter reads that list. Subclasses swap the request, rows() and
 * play(), while the reply handling and the adapter stay shared.
 */
package com.cyvitra.minitiktok.ui.main.two

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.by.net.JSONUtils
import com.bytedance.tiktok.utils.NumUtils
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.GsonUtil
import com.cyvitra.minitiktok.interfaces.Home
import com.zhy.autolayout.utils.AutoUtils
import org.xutils.http.RequestParams

/**
 * Hot tab, "Ranking": the most played videos, numbered; a tap plays the ranking from there.
 */
open class HotOneFragment : BaseFrg() {
    var home = Home()
    var list = ArrayList<Map<String, String>>()
    var data: Map<String, String> = HashMap()
    /**
     * Looked up on each access through requireView, so it can be read only while the fragment's
     * view exists.
     */
    val loading: XLoadTip get() = requireView().findViewById(R.id.loading)

    override fun getLayoutId(): Int = R.layout.frg_hot_one

    override fun initView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = GoldRecyclerAdapter()
        // A retry goes through requestData again, so it sets loading and sends the same request as
        // the first load.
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

    /** The rows of the page: cover, title, plays. */
    open fun rows(): ArrayList<Map<String, String>> = JSONUtils.parseKeyAndValueToMapList(data["hot_video"])

    /**
     * Parses the same hot_video text that rows() reads, so a tapped position points at the same
     * video in the player's list.
     */
    open fun play(position: Int) {
        UIHelper.gotoHotDetail2(requireActivity(), ArrayList(GsonUtil.GsonToList(data["hot_video"], VideoResponse::class.java)), position)
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        // Both tags are accepted so the subclass's hot/video reply lands here as well; replies
        // under any other tag are ignored.
        if (type != "hot/list" && type != "hot/video") return
        val map = JSONUtils.parseKeyAndValueToMap(result)
        // A code other than "200" shows the error tip and returns, leaving data and list as they
        // were.
        if (map["code"] != "200") return loading.setLoadingTip(XLoadTip.LoadStatus.error)
        data = JSONUtils.parseKeyAndValueToMap(AESCBCCrypt.aesDecrypt(map["data"]))
        // The list is replaced, not appended to, and the adapter is told afterwards, so no row
        // from an earlier reply remains.
        list = rows()
        loading.setLoadingTip(if (list.isEmpty()) XLoadTip.LoadStatus.empty else XLoadTip.LoadStatus.finish)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
    }

    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
        loading.setLoadingTip(XLoadTip.LoadStatus.error)
    }

    inner class GoldRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_hot_rank, parent, false))

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as Holder
            holder.tv_level.text = (position + 1).toString()
            holder.tv_name.text = list[position]["title"]
            // play_total wins and play is the fallback; if both are missing, !! throws, and a
            // non-numeric value makes toInt throw.
            holder.tv_num.text = NumUtils.numberFilter((list[position]["play_total"] ?: list[position]["play"])!!.toInt())
            ImageLoader.loadImageAes(list[position]["cover"], holder.imgv)
            // The position is captured at bind time, and every reply rebinds all rows through
            // notifyDataSetChanged.
            holder.itemView.setOnClickListener { play(position) }
        }

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                AutoUtils.autoSize(itemView)
            }
            val tv_level: TextView = itemView.findViewById(R.id.tv_level)
            val tv_name: TextView = itemView.findViewById(R.id.tv_name)
            val tv_num: TextView = itemView.findViewById(R.id.tv_num)
            val imgv: ImageView = itemView.findViewById(R.id.imgv)
        }
    }
}
