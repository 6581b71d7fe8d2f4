/*
 * Shows a paged, pull-to-refresh list of records fetched through Home.getCommentLikeLog, and opens
 * a user page or a video player from each row. Each request carries the current page number, and
 * the reply comes back through onComplete or onExceptionType, keyed by the type string "like/log".
 * On page 1 the AES-decrypted rows replace the list; on later pages they are appended. The inner
 * adapter reads the shared list and home fields directly, so it is redrawn after every change.
 * Tapping a cover sends a "video/info" request, and its decrypted reply is handed to
 * PlayListActivity.
 */
package com.cyvitra.minitiktok.ui.main.comment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.by.MyRefreshAndLoadListen
import com.by.MySmoothRefreshLayout
import com.by.net.JSONUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.one.PlayListActivity
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity
import com.cyvitra.onlyleague.R
import com.zhy.autolayout.utils.AutoUtils

import java.util.ArrayList

import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class ZanListAty : BaseAty() {
    /**
     * Rows parsed from the decrypted reply, read by the adapter by position; the keys used are
     * from_user_nick, created_at, from_user_avatar, cover, from_user_id and svalue.
     */
    var list = ArrayList<Map<String, String>>()
    /**
     * Page to request. Refresh resets it to 1 and load-more raises it before the call; a failed
     * later page lowers it again, so if page 3 fails it drops back to 2 and the next load-more
     * asks for 3 again.
     */
    var page = 1
    var home = Home()
    var adapter: GoldRecyclerAdapter? = null

    /**
     * Sets the full-screen loading state before requesting; used for the first load and the reload
     * callback, while pull gestures use requestData2 so only the refresh layout's own indicator
     * shows.
     */
    fun requestData() {
        findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getCommentLikeLog(page, this)
    }

    fun requestData2() {
        home.getCommentLikeLog(page, this)
    }

    /**
     * Only the back control finishes the activity; any other view passed here is ignored.
     */
    fun mainClick(v: View) {
        if (v.id == com.cnapp221201.cn221201.R.id.relay_back) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
        // The request is sent before the adapter is assigned; onComplete reaches the adapter
        // through ?., so a null adapter is skipped rather than redrawn.
        requestData()
        initTopview(findViewById<RelativeLayout>(R.id.relay_top_bg), "#00000000")
        findViewById<TextView?>(R.id.tv_title)?.text = getStrings(com.cnapp221201.cn221201.R.string.home_162)
        findViewById<TextView?>(R.id.tv_title)?.setTextColor(Color.parseColor("#ffffff"))
        adapter = GoldRecyclerAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 1)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setEnableLoadmore(true)
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setEnableRefresh(true)
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).myRefreshAndLoadListen =
            object : MyRefreshAndLoadListen {
                // Resetting to 1 makes onComplete clear the list before adding, so a refresh
                // replaces the rows instead of duplicating them.
                override fun refreshStart() {
                    page = 1
                    requestData2()
                }

                override fun loadMoreStart() {
                    // Incremented before the call, so the reply is treated as a later page and
                    // appended.
                    page++
                    requestData2()
                }
            }

        findViewById<XLoadTip>(R.id.loading).setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                requestData()
            }
        })

    }

    override fun onComplete(requestParams: RequestParams?, result: String?, type: String?) {
        super.onComplete(requestParams, result, type)
        // Both request types report here and the type string picks the branch; both the refresh
        // and load-more indicators are closed, whichever gesture started the request.
        if (type == "like/log") {
            LogUtil.e("onComplete fans/lists var2=" + result)
            findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()
            findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()
            //解析
            findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            val map = JSONUtils.parseKeyAndValueToMap(result)
            if (map.get("code") == "200") {
                // The data field is AES-decrypted before parsing; with page 1 returning 20 rows
                // the list holds 20, and a page 2 of 20 more makes it 40.
                val str = AESCBCCrypt.aesDecrypt(map.get("data"))
                LogUtil.e("onComplete album/lists str=" + str)
                val albumlists = JSONUtils.parseKeyAndValueToMapList(str)
                if (page == 1) {
                    list.clear()
                    list.addAll(albumlists)
                } else {
                    list.addAll(albumlists)
                }
                // The empty state shows only when the first page has no rows, and the cleared rows
                // are redrawn; an empty later page leaves the list as it is.
                if (page == 1 && albumlists.size == 0) {
                    findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.empty)
                }
                adapter?.notifyDataSetChanged()
            } else if (page == 1) {
                // Only a failed first page shows the error state; a failed later page keeps the
                // rows already listed and is asked for again by the next load-more.
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
            } else page--

        }
        if (type == "video/info") {
            stopProgressDialog()
            val map = JSONUtils.parseKeyAndValueToMap(result)
            if (map.get("code") == "200") {
                val str = AESCBCCrypt.aesDecrypt(map.get("data"))
                //跳转是视频列表
                val intent = Intent(this, PlayListActivity::class.java)
                // The decrypted text is passed unparsed under "videoList_str"; a non-200 reply
                // only dismisses the progress dialog and opens nothing.
                intent.putExtra("videoList_str", str)
                startActivity(intent)
            }
        }
    }

    /**
     * The error state shows only when page 1 failed with nothing listed; otherwise the finish
     * state keeps the rows already shown visible.
     */
    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(ex, params, type)

        if (type == "like/log") {
            findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()
            findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()
            if (page == 1 && list.size == 0) {
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
            } else {
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            }
            if (page > 1) page--
        }
        if (type == "video/info") {
            stopProgressDialog()
        }
    }

    override fun getLayoutId(): Int {
        return com.cnapp221201.cn221201.R.layout.aty_zan_list
    }

    /**
     * Inner so it reads the activity's list and home fields directly; item count follows
     * list.size.
     */
    inner class GoldRecyclerAdapter // 初始化
        (context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return fGoldViewHolder(inflater.inflate(com.cnapp221201.cn221201.R.layout.item_zan_list, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                // The click listeners below capture position and read the row at that index when
                // tapped, not when bound.
                holder.tv_name?.text = list.get(position).get("from_user_nick")
                holder.tv_time?.text = list.get(position).get("created_at")

                ImageLoader.loadImageAes(this@ZanListAty, list.get(position).get("from_user_avatar"), holder.imgv_head)
                ImageLoader.loadImageAes(this@ZanListAty, list.get(position).get("cover"), holder.imgv)

                holder.imgv_head?.setOnClickListener {
                    var bundle = Bundle()
                    bundle.putString("userId", list.get(position).get("from_user_id"))
                    this@ZanListAty.startActivity(UserCenterActivity::class.java, bundle)
                }
                holder.imgv?.setOnClickListener {
                    // This dialog is stopped by both onComplete and onExceptionType for the
                    // "video/info" type.
                    startProgressDialog()
                    home?.getVideoInfo(list.get(position).get("svalue")!!, this@ZanListAty)
                }
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tv_name: TextView? = null
            var tv_time: TextView? = null
            var imgv_head: ImageView? = null
            var imgv: ImageView? = null

            init {
                // Scales the whole item view once per holder before the child views are looked up.
                AutoUtils.autoSize(itemView)
                tv_name = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_name)
                tv_time = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_time)
                imgv_head = itemView.findViewById(com.cnapp221201.cn221201.R.id.imgv_head)
                imgv = itemView.findViewById(com.cnapp221201.cn221201.R.id.imgv)

            }
        }

        // Inflater built from the constructor's context; onCreateViewHolder inflates with
        // attachToRoot false, leaving the RecyclerView to attach each item.
        init {
            inflater = LayoutInflater.from(context)
        }
    }
}
