/*
 * Shows the results of a keyword search as a two-column grid of videos, loaded page by page
 * through Home.searchVideos with this fragment as the callback. Replies of type "list/video"
 * arrive in onComplete or onExceptionType, where the AES-decrypted JSON is parsed twice: into
 * string maps in list, which drives the grid, and into VideoResponse objects in jsonList, which go
 * to the player. page is shared state: refresh sets it to 1, load-more raises it, and failed loads
 * step it back. The adapter and listeners exist only after onActivityCreated, so earlier refreshes
 * just reset the data.
 */
package com.cyvitra.minitiktok.ui.main.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.by.MyRefreshAndLoadListen
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.GsonUtil
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.one.PlayListActivity
import com.cyvitra.minitiktok.utils.MyUtils2
import com.zhy.autolayout.config.AutoLayoutConifg
import com.zhy.autolayout.utils.AutoUtils
import java.io.Serializable
import kotlinx.android.synthetic.main.frg_search_video.*
import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class SearchVideoFrg : BaseFrg() {
  // 在 SearchVideoFrg 类中定义 Adapter 实例
  var adapter: GoldRecyclerAdapter? = null
  /**
   * 1-based page number of the most recent request.
   */
  var page: Int = 1
  /**
   * Keyword sent with every request; initRefreshData sets it without loading, refreshData sets it
   * and reloads.
   */
  var keyText: String = ""
  var home: Home = Home()
  /**
   * One string map per result in reply order; the grid's item count and cells come from here.
   */
  var list: ArrayList<Map<String, String>> = ArrayList()
  /**
   * The same results as VideoResponse objects, filled in the same order, so the tap handler can
   * index it by grid position.
   */
  var jsonList: ArrayList<VideoResponse> = ArrayList()

  override fun getLayoutId(): Int {
    return R.layout.frg_search_video
  }

  override fun initView() {
  }

  /**
   * Shows the loading tip, then requests the current page; also used by the reload callback.
   */
  override fun requestData() {
    loading!!.setLoadingTip(XLoadTip.LoadStatus.loading)
    home!!.searchVideos(page, keyText, this)
  }
  /**
   * Same request without the loading tip, so pull-to-refresh and load-more keep their own
   * indicators over the current list.
   */
  fun requestData2() {
    home!!.searchVideos(page, keyText, this)
  }

  override fun initRefreshData(data: Any?) {
    keyText = data as String
  }

  /**
   * The same keyword with results already shown is ignored; a new keyword, or the same one with an
   * empty list, restarts at page 1 with the results cleared.
   */
  override fun refreshData(data: Any?) {
    if (keyText == data) {
      if (list?.size!! > 0) {
        return
      }
    }
    keyText = data as String
    page = 1
    list!!.clear()
    // adapter is still null before onActivityCreated, in which case only the list is emptied.
    adapter?.notifyDataSetChanged()
    loading!!.setLoadingTip(XLoadTip.LoadStatus.loading)
    home!!.searchVideos(page, keyText, this)
  }

  /**
   * Indicators and the loading tip are settled before parsing, so they stop whether the reply
   * succeeds or not.
   */
  override fun onComplete(params: RequestParams?, response: String?, type: String?) {
    super.onComplete(params, response, type)

    if (type == "list/video") {
      stopProgressDialog()
      swipeRefreshLayout!!.finishRefreshing()
      swipeRefreshLayout!!.finishLoadmore()
      loading!!.setLoadingTip(XLoadTip.LoadStatus.finish)
      val map: Map<String, String> = JSONUtils.parseKeyAndValueToMap(response)
      // The outer JSON carries code and an encrypted data string; only code "200" is decrypted
      // into the result array.
      if (map!!.get("code").equals("200")) {
        val json: String = AESCBCCrypt.aesDecrypt(map["data"])
        LogUtil.e("search_search_loglog=====" + json)
        val responseList  : java.util.ArrayList<VideoResponse>? = GsonUtil.GsonToList(json,
          VideoResponse::class.java) as java.util.ArrayList<VideoResponse>?
        val listt = JSONUtils.parseKeyAndValueToMapList(json)
        // Page 1 replaces both lists, later pages append to them.
        if (page == 1) {
          list!!.clear()
          jsonList.clear()
          list.addAll(listt!!)
          if(responseList != null) jsonList.addAll(responseList)

        } else {
          list!!.addAll(listt!!)
          if(responseList != null) jsonList.addAll(responseList)

        }
        // The empty tip only applies to the first page, over the cleared list. An empty later page
        // just leaves the list unchanged.
        if (page == 1 && listt.size == 0) {
          loading!!.setLoadingTip(XLoadTip.LoadStatus.empty)
        }
        adapter?.notifyDataSetChanged()
      } else {
        // A non-200 code on a later page is silent, so already loaded items stay visible; the page
        // steps back so the next load-more asks for it again.
        if (page == 1) {
          loading!!.setLoadingTip(XLoadTip.LoadStatus.error)
        }
        if (page > 1) page--
      }
    }
  }

  /**
   * On a failed request the error tip appears only when page 1 has nothing shown; otherwise old
   * items stay under the finish tip and page steps back so the next load asks for it again.
   */
  override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
    super.onExceptionType(throwable, params, type)

    stopProgressDialog()
    if (type == "list/video") {
      swipeRefreshLayout!!.finishRefreshing()
      swipeRefreshLayout!!.finishLoadmore()
      if (page == 1 && list!!.size == 0) {
        loading!!.setLoadingTip(XLoadTip.LoadStatus.error)
      } else {
        loading!!.setLoadingTip(XLoadTip.LoadStatus.finish)
      }
      if (page > 1) page--
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // 初始化 Adapter 并设置给 RecyclerView
    adapter = GoldRecyclerAdapter(requireActivity())
    // Two columns, so covers below are sized to half the screen width.
    recyclerView.layoutManager = GridLayoutManager(getActivity(), 2)
    recyclerView.setAdapter(adapter)
    // Keeps up to 200 off-screen item views before they go back to the shared pool.
    recyclerView.setItemViewCacheSize(200)
    recyclerView.setHasFixedSize(true)
    swipeRefreshLayout.setEnableLoadmore(true)
    swipeRefreshLayout.setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
      override fun refreshStart() {
        page = 1
        requestData2()
      }

      // page rises before the request; a failed load lowers it again in the callbacks.
      override fun loadMoreStart() {
        page++
        requestData2()
      }
    })
    loading.setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
      override fun reload() {
        requestData()
      }
    })
  }

  /**
   * Binds entries of the outer list into grid cells; each cell's user data is a nested JSON string
   * parsed again on every bind.
   */
  inner class GoldRecyclerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater

    init {
      this.inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val v = inflater!!.inflate(R.layout.item_search_video_frg, parent, false)
      return fGoldViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      if (holder is fGoldViewHolder) {
        // The "user" field holds a JSON object string supplying nick, avatar and vip_level.
        val userMap = JSONUtils.parseKeyAndValueToMap(list[position]["user"])
        ImageLoader.loadImageAes(this@SearchVideoFrg.getActivity(), list[position]["cover"], holder.imgv, AutoLayoutConifg.getInstance().screenWidth / 2, AutoLayoutConifg.getInstance().screenHeight)
        ImageLoader.loadImageAes(this@SearchVideoFrg.getActivity(), userMap["avatar"], holder.imgv_head)
        if (holder.tv_name != null) holder.tv_name!!.setText(userMap["nick"])
        if (holder.tv_address != null) holder.tv_address!!.setText(list[position]["city"])
        // Play count followed by a suffix from string resources.
        if (holder.tv_num != null) holder.tv_num!!.setText((list[position]["play_total"] + java.lang.String.valueOf(getStrings(R.string.home_246))))
        if (TextUtils.isEmpty(list[position]["city"])) {
          if (holder.tv_address != null) holder.tv_address!!.setVisibility(View.GONE)
        } else {
          if (holder.tv_address != null) holder.tv_address!!.setVisibility(View.VISIBLE)
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View) {
            // Collects the videos with |i - position| < 10, at most 19; for position 3 that is
            // indices 0..12 with the tap at 3, for position 15 it is 6..24 with the tap at 9.
            val list = ArrayList<VideoResponse>()
            var currentPosition = -1
            var tappedIndex = 0
            for (i in jsonList.indices) {
              if (Math.abs(i - position) < 10) {
                list.add(jsonList.get(i))
                currentPosition++
              }
              // currentPosition has already counted the tapped item here, so tappedIndex becomes its
              // index inside the slice, not in jsonList.
              if (i == position) {
                tappedIndex = currentPosition
              }
            }
            val intent = Intent(context, PlayListActivity::class.java)
            // PlayListActivity gets the slice and the tapped video's offset inside it.
            intent.putExtra("currentPosition", tappedIndex)
            intent.putExtra("videoList", list as Serializable)
            startActivity(intent)
          }
        })

        // tag_type picks the badge; values other than "0", "1" and "2" change nothing on it.
        when (list[position]["tag_type"]) {
          "1" -> {
            if (holder.imgv_type != null) {
              holder.imgv_type!!.setImageResource(R.drawable.crea_12)
              holder.imgv_type!!.setVisibility(View.VISIBLE)
            }
          }
          "2" -> {
            if (holder.imgv_type != null) {
              holder.imgv_type!!.setImageResource(R.drawable.crea_11)
              holder.imgv_type!!.setVisibility(View.VISIBLE)
            }
          }
          "0" -> if (holder.imgv_type != null) holder.imgv_type!!.setVisibility(View.GONE)
        }

        // vip_level is read as a decimal integer string from the user map.
        MyUtils2.setVipLevel(Integer.parseInt((userMap.get("vip_level"))!!), holder.imgv_vip_level!!)
      }
    }

    /**
     * The count follows list, not jsonList.
     */
    override fun getItemCount(): Int {
      return list.size
    }

    /**
     * Scales the inflated cell with AutoUtils, then looks up its views once; a view missing from
     * the layout stays null, which the bind checks guard against.
     */
    inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      var imgv: ImageView? = null
      var imgv_head: ImageView? = null
      var imgv_type: ImageView? = null
      var tv_name: TextView? = null
      var tv_num: TextView? = null
      var tv_address: TextView? = null
      var imgv_vip_level: ImageView? = null

      init {
        AutoUtils.autoSize(itemView)
        imgv = itemView.findViewById(R.id.imgv)
        imgv_head = itemView.findViewById(R.id.imgv_head)
        imgv_type = itemView.findViewById(R.id.imgv_type)
        tv_name = itemView.findViewById(R.id.tv_name)
        tv_num = itemView.findViewById(R.id.tv_num)
        tv_address = itemView.findViewById(R.id.tv_address)
        imgv_vip_level = itemView.findViewById(R.id.imgv_vip_level)
      }
    }

  }
}
