/*
 * Shows a paged, pull-to-refresh list of related-user entries, each with avatar, name, time, cover
 * and content text, and opens a user page or the video player from them. List requests go through
 * Home.getRelationUserList, and results come back to onComplete or onExceptionType under the
 * "user/list" tag. There the AES-decrypted data is merged into the shared list that
 * GoldRecyclerAdapter reads by position. The page field is set by the refresh listener before each
 * request and read by the callbacks to choose between replacing and appending rows. Tapping a
 * cover sends a "video/info" request whose decrypted result is handed to PlayListActivity.
 */
package com.cyvitra.minitiktok.ui.main.comment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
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

import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class QListAty : BaseAty() {

    /**
     * Assigned in onCreate, so the callbacks reach it through safe calls and skip the redraw while
     * it is still null.
     */
    var adapter: GoldRecyclerAdapter? = null
    /**
     * One-based page sent with each list request; when it is 1, a successful response replaces
     * every row instead of appending.
     */
    var page: Int = 1
    /**
     * List type sent with every request; the callbacks' parameter named type is a different value,
     * the response tag, and shadows this field there.
     */
    var type: String = "related"
    var home: Home = Home()
    /**
     * Rows as parsed key-value maps, read by the adapter by position, so each change here is
     * followed by a notify call.
     */
    var list = arrayListOf<Map<String, String>>()

    /**
     * First load and the reload button use this variant, which shows the full-screen loading tip.
     */
    fun requestData() {
        findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getRelationUserList(type, page, this)
    }


    /**
     * Refresh and load-more show their own indicators, so this variant leaves the loading tip
     * alone.
     */
    fun requestData2() {
        home.getRelationUserList(type, page, this)
    }

    /**
     * Only the back view closes the screen; clicks from any other view do nothing.
     */
    fun mainClick(v: View) {
        if (v.id == com.cnapp221201.cn221201.R.id.relay_back) {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return com.cnapp221201.cn221201.R.layout.aty_q_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list request starts before the adapter exists; if its response came back before
        // that, the safe call in onComplete would skip the redraw.
        requestData()
        initTopview(findViewById<RelativeLayout>(R.id.relay_top_bg), "#00000000")
        findViewById<TextView>(R.id.tv_title)?.text = "@"
        findViewById<TextView>(R.id.tv_title)?.setTextColor(Color.parseColor("#ffffff"))
        adapter = GoldRecyclerAdapter(this)
        // A one-column grid, so the rows stack as a vertical list.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 1)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setEnableLoadmore(true)
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setEnableRefresh(true)
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
            override fun refreshStart() {
                // Back to 1 so that the response clears the old rows.
                page = 1
                requestData2()
            }

            override fun loadMoreStart() {
                // Advanced before the request; the failure paths step it back.
                page++
                requestData2()
            }
        })
        findViewById<XLoadTip>(R.id.loading).setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                this@QListAty.requestData()
            }
        })
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)
        if (type == "user/list") {
            LogUtil.e("onComplete fans/lists var2=$result")
            // Both indicators are stopped whatever the result, since one callback serves both
            // refresh and load-more.
            findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()
            findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()
            findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            // The body carries a code and an encrypted data field; data is decrypted and parsed
            // into rows only when the code is "200".
            val map = JSONUtils.parseKeyAndValueToMap(result)
            if (map["code"] == "200") {
                val str = AESCBCCrypt.aesDecrypt(map["data"])
                LogUtil.e("onComplete album/lists str=$str")
                val pagelist = JSONUtils.parseKeyAndValueToMapList(str)
                // Example: with 20 rows shown, page 3 returning 20 gives 40 rows, and a refresh
                // returning 5 leaves only those 5.
                if (page == 1) {
                    list.clear()
                    list.addAll(pagelist)
                } else {
                    list.addAll(pagelist)
                }
                // An empty later page leaves the rows as they were and skips the redraw; only an
                // empty first page shows the empty tip, with the cleared rows redrawn.
                if (page == 1 && pagelist.size == 0) {
                    findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.empty)
                    adapter?.notifyDataSetChanged()
                } else if (pagelist.size > 0) adapter?.notifyDataSetChanged()
            } else {
                // A non-200 code on a later page keeps the rows already shown, sets no error tip
                // and steps the page back so the next load-more asks for it again.
                if (page == 1) findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
                if (page > 1) page--
            }
        }
        // The progress dialog opened by a cover tap is closed first, whatever the code.
        if ("video/info".equals(type)) {
            stopProgressDialog()
            val map = JSONUtils.parseKeyAndValueToMap(result)
            if (map["code"] == "200") {
                val str = AESCBCCrypt.aesDecrypt(map["data"])
                LogUtil.e("=====$str")
                val intent = Intent(this@QListAty, PlayListActivity::class.java)
                intent.putExtra("videoList_str", str)
                startActivity(intent)
            }
        }
    }

    /**
     * Failed requests: the error tip appears only when nothing is shown yet. Example: load-more
     * moves page from 2 to 3 and fails, page returns to 2, and the next load-more asks for 3
     * again.
     */
    override fun onExceptionType(throwable: Throwable?, requestParams: RequestParams?, type: String?) {
        super.onExceptionType(throwable, requestParams, type)
        if (type == "user/list") {
            findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()
            findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()
            if (page == 1 && list.size == 0) {
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
            } else {
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            }
            if (page > 1) page--
        }
        // Closes the dialog opened on a cover tap, so a failed video lookup does not leave it
        // showing.
        if (type == "video/info") {
            stopProgressDialog()
        }
    }

    /**
     * Binds the activity's list directly, so its item count follows the list.
     */
    inner class GoldRecyclerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val myView = inflater.inflate(com.cnapp221201.cn221201.R.layout.item_q_list, parent, false)
            return fGoldViewHolder(myView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                // Each view is set only when the item layout supplied it.
                if (holder.tv_name != null) holder.tv_name!!.text = list[position]["nick"]
                if (holder.tv_time != null) holder.tv_time!!.text = list[position]["created_at"]
                ImageLoader.loadImageAes(this@QListAty, list[position]["avatar"], holder.imgv_head)
                ImageLoader.loadImageAes(this@QListAty, list[position]["cover"], holder.imgv)
                // Content given as a JSON list of segments; segments with a code are user mentions
                if (list[position]["content"]!!.contains("[")) {
                    val listContent = JSONUtils.parseKeyAndValueToMapList(list[position]["content"])
                    // Shadows the activity's rows inside this block and holds display strings,
                    // kept index-aligned with listColor and listFontSize.
                    val list = ArrayList<String>()
                    val listColor = ArrayList<Int>()
                    val listFontSize = ArrayList<Float>()
                    for (map in listContent) {
                        // Every segment gets the same size, scaled from 40 by AutoUtils.
                        listFontSize.add(AutoUtils.getPercentHeightSize(40).toFloat())
                        // A segment without a code is plain white text; one with a code is shown
                        // in red with " @" before it.
                        if (TextUtils.isEmpty(map["code"])) {
                            listColor.add(Color.WHITE)
                            list.add(map["content"]!!)
                        } else {
                            listColor.add(Color.RED)
                            list.add(" @" + map["content"]!!)
                        }
                    }
                    Util.setText(this@QListAty, holder.tv_content, list, listColor, listFontSize, object : ClickListener {
                        // This position is treated as an index into listContent, not the row;
                        // plain segments ignore the click.
                        override fun click(position: Int) {
                            if (TextUtils.isEmpty(listContent[position]["code"])) return
                            val bundle = Bundle()
                            bundle.putString("userId", listContent[position]["code"])
                            startActivity(UserCenterActivity::class.java, bundle)
                        }
                    })
                } else {
                    if (holder.tv_content != null) holder.tv_content!!.text = list[position]["content"]
                }
                // Set on every bind, replacing the listener of a reused holder, and it captures
                // the row's position for the user_id lookup.
                if (holder.imgv_head != null) holder.imgv_head!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val bundle = Bundle()
                        bundle.putString("userId", list[position]["user_id"])
                        startActivity(UserCenterActivity::class.java, bundle)
                    }
                })
                if (holder.imgv != null) holder.imgv!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The dialog is closed in both "video/info" callbacks; every row must
                        // carry related_id.
                        startProgressDialog()
                        if (home != null) home!!.getVideoInfo(list[position]["related_id"]!!, this@QListAty)
                    }
                })
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Each field may be null if the inflated layout lacks that view, which is why
         * onBindViewHolder checks them.
         */
        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tv_name: TextView?
            var tv_time: TextView?
            var tv_content: TextView?
            var imgv_head: ImageView?
            var imgv: ImageView?

            init {
                // Scales the item's sizes before the views are looked up and bound.
                AutoUtils.autoSize(itemView)
                tv_name = itemView.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_name) as TextView?
                tv_time = itemView.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_time) as TextView?
                tv_content = itemView.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_content) as TextView?
                imgv_head = itemView.findViewById<View>(com.cnapp221201.cn221201.R.id.imgv_head) as ImageView?
                imgv = itemView.findViewById<View>(com.cnapp221201.cn221201.R.id.imgv) as ImageView?
            }
        }

        init {
            inflater = LayoutInflater.from(context)
        }
    }
}
