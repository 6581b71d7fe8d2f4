/*
 * Runs a search screen. On start it asks Home for hot keywords, and once that reply succeeds it
 * asks for hot videos; each reply is decrypted and then shown in its own list. A search history is
 * loaded in onCreate from one comma-joined preference string, edited through the history list and
 * buttons, and written back in onDestroy. Focus, typed text, the back control and onBackPressed
 * all switch the same views between three states: a browse state (hot videos shown, history
 * hidden), a history state, and a results state (linlay_001 shown). Submitting a query, or tapping
 * a keyword or a history row, opens the results state and passes the text to one of three
 * fragments through addFragment, while index and setSelector track the chosen tab.
 */
package com.cyvitra.minitiktok.ui.main.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.by.net.JSONUtils
import com.bytedance.tiktok.utils.NumUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.GsonUtil
import com.syvaro.common.utils.PreferenceUtils
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.base.LogUtil2
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.bean.hot.VideoResponse
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.comment.Util
import com.cyvitra.minitiktok.ui.main.one.PlayListActivity
import com.cyvitra.onlyleague.R
import com.zhy.autolayout.utils.AutoUtils
import java.io.Serializable
import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class SearchAty : BaseAty() {
    /**
     * Sends the network requests; the replies come back to this activity through onComplete and
     * onExceptionType, told apart by the request type string.
     */
    var home: Home = Home()
    /**
     * Hot keywords from the "list/keywords" reply; GoldRecyclerAdapter reads this property for
     * both its count and its rows.
     */
    var list_hot: ArrayList<String> = ArrayList()
    /**
     * Search history with new entries appended at the end. The inner adapters read this outer
     * property each time, so reassigning it in onCreate still reaches adapterLog.
     */
    var list_log: ArrayList<String> = ArrayList()
    /**
     * One map per entry of "perfect_list" in the "hot/video" reply; the adapters read title,
     * sub_title, play and the nested get_perfect_video JSON text from it.
     */
    var list_video: ArrayList<Map<String, String>> = ArrayList()
    /**
     * Selected results tab: 1 for SearchVideoFrg, 2 for SearchCoopperFrg, 3 for SearchUserFrg. The
     * tab handlers return early when the tapped tab already matches.
     */
    var index = 1
    /**
     * Tab labels, paired by array index with the indicator views in list_v. Both are set in
     * onCreate, so the !! uses in the click handlers rely on onCreate having run.
     */
    var list_tv: Array<TextView>? = null
    var list_v: Array<View>? = null
    /**
     * Kept as a field so that deletions made from several places can call notifyDataSetChanged on
     * the same adapter.
     */
    var adapterLog: GoldRecyclerAdapter1? = null
    /**
     * Reported to BaseAty as the id of the fragment container view.
     */
    override fun getFragmentContainerId(): Int {
        return com.cnapp221201.cn221201.R.id.framlay_content
    }

    override fun getLayoutId(): Int {
        return com.cnapp221201.cn221201.R.layout.aty_search
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows the loading tip and sends the keyword request. The hot-video request follows only
        // after the keyword reply succeeds.
        requestData()
        list_tv = arrayOf(findViewById(R.id.tv_01), findViewById(R.id.tv_02), findViewById(R.id.tv_03))
        list_v = arrayOf(
            findViewById(R.id.v_01), findViewById(R.id.v_02), findViewById(R.id.v_03)
        )

        val context: Context = this
        // Hot keywords are laid out as a two-column grid.
        val layoutManager = GridLayoutManager(context, 2)
        findViewById<RecyclerView>(R.id.recyclerView_01).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView_01).setHasFixedSize(true)
        // With nested scrolling off, any scrolling parent does the scrolling for this list; the
        // same setting is used on the other two lists.
        findViewById<RecyclerView>(R.id.recyclerView_01).isNestedScrollingEnabled = false

        val layoutManager2 = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView_02).layoutManager = layoutManager2
        findViewById<RecyclerView>(R.id.recyclerView_02).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView_02).isNestedScrollingEnabled = false

        val layoutManager3 = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView_03).layoutManager = layoutManager3
        findViewById<RecyclerView>(R.id.recyclerView_03).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView_03).isNestedScrollingEnabled = false
        // Only the history adapter is built here. The keyword and video adapters are set later,
        // when their replies arrive in onCreate's request chain.
        adapterLog = GoldRecyclerAdapter1(context)
        findViewById<RecyclerView>(R.id.recyclerView_03).adapter = adapterLog

        // The stored format is the entries joined by commas, as written in onDestroy. For example,
        // "cat,dog" becomes [cat, dog] and "cat" becomes [cat]. An empty string leaves the list
        // empty.
        val search_log: String = PreferenceUtils.getString("search_log", "")
        if (!TextUtils.isEmpty(search_log)) {
            if (search_log.contains(",")) {
                LogUtil.e("search_search_loglog=====$search_log")
                list_log = ArrayList(listOf(*search_log.split(",").toTypedArray()))
            } else {
                list_log.clear()
                list_log.add(search_log)
            }
            LogUtil.e("search_log2=====" + list_log.toString())
            adapterLog?.notifyDataSetChanged()
        }

        // A reload from the error tip restarts the whole chain at the keyword request.
        findViewById<XLoadTip>(R.id.loading).setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                requestData()
            }
        })
        findViewById<EditText>(R.id.edit_search).clearFocus()
        findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Empty text returns to the browse state; any text switches to the history state. Both
            // branches hide linlay_001, so editing the query after a search closes the results.
            override fun afterTextChanged(s: Editable?) {
                val editText: EditText = findViewById(R.id.edit_search)
                val str_search: String = editText.getText().toString()
                if (TextUtils.isEmpty(str_search)) {
                    findViewById<NestedScrollView>(R.id.scro_01).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linlay_001).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView_02).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView_03).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.relay_log).visibility = View.GONE
                    findViewById<EditText>(R.id.edit_search).clearFocus()
                } else {
                    findViewById<NestedScrollView>(R.id.scro_01).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linlay_001).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView_02).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView_03).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.relay_log).visibility = View.VISIBLE
                }
            }
        })
        // Gaining focus shows the keyboard and the history state. Losing focus hides the keyboard
        // and returns to the browse state, whatever text is in the field.
        findViewById<EditText>(R.id.edit_search).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    Util.showInput(findViewById(R.id.edit_search), this@SearchAty)
                    findViewById<NestedScrollView>(R.id.scro_01).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linlay_001).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView_02).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView_03).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.relay_log).visibility = View.VISIBLE
                } else {
                    Util.hideInput(this@SearchAty)
                    findViewById<NestedScrollView>(R.id.scro_01).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linlay_001).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView_02).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView_03).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.relay_log).visibility = View.GONE
                }
            }
    }

    /**
     * Also called by the reload callback, so a retry always starts from keywords, not from videos.
     */
    fun requestData() {
        findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getKeywordLogList(this)
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)
        LogUtil.e("onComplete=$type")
        // Replies are routed by their request type. A "list/keywords" reply that succeeds starts
        // the next request through home.getHotVideos. Until then the loading tip stays in its loading
        // state.
        if (type.equals("list/keywords")) {
            // Only code "200" counts as success. The "data" value is AES-decrypted before it is
            // parsed.
            val map: Map<String, String?> = JSONUtils.parseKeyAndValueToMap(result)
            if (map.get("code").equals("200")) {
                // The video request goes out as soon as the keyword reply succeeds; the loading
                // tip finishes only on the "hot/video" success.
                home.getHotVideos(this)
                val data = AESCBCCrypt.aesDecrypt(map.get("data"))
                LogUtil.e("keywords=$data")
                list_hot = JSONUtils.parseKeyAndValueToListString(data)
                LogUtil2.e("keywords2=", list_hot.toString())
                // A new adapter is set for each successful reply, instead of notifying an existing
                // one.
                val adapter: GoldRecyclerAdapter = GoldRecyclerAdapter(this)
                findViewById<RecyclerView>(R.id.recyclerView_01).adapter = adapter
            } else {
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
            }
        }

        if (type.equals("hot/video")) {
            val map: Map<String, String?> = JSONUtils.parseKeyAndValueToMap(result)
            if (map.get("code").equals("200")) {
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
                // The decrypted data is an object whose "perfect_list" value is itself JSON text,
                // which is parsed again into list_video.
                val data = AESCBCCrypt.aesDecrypt(map.get("data"))
                LogUtil2.e("video=", data)
                list_video = JSONUtils.parseKeyAndValueToMapList(
                    JSONUtils.parseKeyAndValueToMap(data)["perfect_list"]
                )
                val adapter: GoldRecyclerAdapter2 = GoldRecyclerAdapter2(this)
                findViewById<RecyclerView>(R.id.recyclerView_02).adapter = adapter
            } else {
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
            }
        }
    }

    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(ex, params, type)
        // A failure of either request puts the tip into its error state, from which reload starts
        // again at the keyword request.
        if (type.equals("list/keywords")) {
            findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
        }
        if (type.equals("hot/video")) {
            findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
        }
    }


    fun mainClick(v: View) {
        when (v.id) {
            com.cnapp221201.cn221201.R.id.relay_back -> {
                // When both views are visible the screen is in the browse state, so back leaves
                // the activity. In the history or results state, back resets to the browse state
                // instead.
                if (findViewById<RecyclerView>(R.id.recyclerView_02).visibility != View.GONE && findViewById<NestedScrollView>(
                        R.id.scro_01
                    ).visibility != View.GONE
                ) {
                    this.finish()
                } else {
                    findViewById<NestedScrollView>(R.id.scro_01).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linlay_001).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView_02).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView_03).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.relay_log).visibility = View.GONE
                }
            }
            com.cnapp221201.cn221201.R.id.tv_right -> {
                // An empty query shows a toast and stops before any history change or fragment
                // change.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_search).getText().toString())) {
                    ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_204))
                    return
                }
                // Duplicates are skipped, so a query already in the history keeps its earlier
                // position.
                if (!list_log.contains(findViewById<EditText>(R.id.edit_search).getText().toString())) {
                    list_log.add(findViewById<EditText>(R.id.edit_search).getText().toString())
                    adapterLog?.notifyDataSetChanged()
                }
                // A new search always opens on the first tab, whichever tab was selected before.
                index = 1
                findViewById<NestedScrollView>(R.id.scro_01).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linlay_001).visibility = View.VISIBLE
                setSelector(findViewById(R.id.tv_01), list_tv!!, list_v!!)
                addFragment(
                    SearchVideoFrg::class.java,
                    findViewById<EditText>(R.id.edit_search).getText().toString()
                )

            }
            com.cnapp221201.cn221201.R.id.linlay_01 -> {
                // Switching tabs reuses the current text field value as the query for the new
                // fragment.
                if (index == 1) return
                index = 1
                addFragment(
                    SearchVideoFrg::class.java,
                    findViewById<EditText>(R.id.edit_search).getText().toString()
                )
                setSelector(findViewById(R.id.tv_01), list_tv!!, list_v!!)
            }
            com.cnapp221201.cn221201.R.id.linlay_02 -> {
                if (index == 2) return
                index = 2
                addFragment(
                    SearchCoopperFrg::class.java,
                    findViewById<EditText>(R.id.edit_search).getText().toString()
                )
                setSelector(findViewById(R.id.tv_02), list_tv!!, list_v!!)
            }
            com.cnapp221201.cn221201.R.id.linlay_03 -> {
                if (index == 3) return
                index = 3
                addFragment(
                    SearchUserFrg::class.java,
                    findViewById<EditText>(R.id.edit_search).getText().toString()
                )
                setSelector(findViewById(R.id.tv_03), list_tv!!, list_v!!)
            }
            // Empties the whole history; onDestroy then stores an empty string.
            com.cnapp221201.cn221201.R.id.imgv_del -> {
                list_log.clear()
                adapterLog?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Tabs are matched by reference (===), so tv must be one of the exact views in list_tv. With
     * tv_02 passed, index 1 turns white and shows its indicator, while indexes 0 and 2 take w_01
     * and set their indicators to INVISIBLE, which keeps their layout space.
     */
    fun setSelector(tv: TextView, list_tv: Array<TextView>, list_v: Array<View>) {
        var i = 0
        val len = list_tv.size
        while (i < len) {
            if (tv === list_tv[i]) {
                list_tv[i].setTextColor(this.getResources().getColor(com.just.agentweb.R.color.white))
                list_v[i].visibility = View.VISIBLE
            } else {
                list_tv[i].setTextColor(this.getResources().getColor(com.cnapp221201.cn221201.R.color.w_01))
                list_v[i].visibility = View.INVISIBLE
            }
            i++
        }
    }

    /**
     * Writes the history back as one comma-joined string. For example, [cat, dog] becomes
     * "cat,dog", and an empty list writes "".
     */
    override fun onDestroy() {
        super.onDestroy()
        if (list_log.size > 0) {
            val str_log = StringBuilder()
            for (i in 0 until list_log.size) {
                if (i != 0) {
                    str_log.append(",")
                }
                str_log.append(list_log[i])
            }
            PreferenceUtils.applyString("search_log", str_log.toString())
        } else {
            PreferenceUtils.applyString("search_log", "")
        }
    }

    /**
     * setText("") also fires afterTextChanged with empty text, which resets the list visibilities.
     * The two lines after it then make sure scro_01 is shown and the results area is hidden.
     */
    override fun onBackPressed() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_search).getText().toString())) {
            super.onBackPressed()
        } else {
            findViewById<EditText>(R.id.edit_search).setText("")
            findViewById<NestedScrollView>(R.id.scro_01).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linlay_001).visibility = View.GONE
        }
    }

    /**
     * Hot-keyword grid. Tapping a keyword runs it as a search on the first tab.
     */
    inner class GoldRecyclerAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
        private val inflater: LayoutInflater

        init {
            inflater = LayoutInflater.from(context)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflate: View = inflater.inflate(com.cnapp221201.cn221201.R.layout.item_search_01, parent, false)
            return fGoldViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                holder.tv_name?.text = list_hot.get(position)
                holder.itemView.setOnClickListener { v ->
                    index = 1
                    // setText fires the text watcher at once, which makes scro_01 visible and
                    // shows history. The lines after it must come second, because they hide
                    // scro_01 again to reveal the results.
                    findViewById<EditText>(R.id.edit_search).setText(list_hot[position])
                    findViewById<NestedScrollView>(R.id.scro_01).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linlay_001).visibility = View.VISIBLE
                    setSelector(findViewById(R.id.tv_01), list_tv!!, list_v!!)
                    addFragment(
                        SearchVideoFrg::class.java,
                        findViewById<EditText>(R.id.edit_search).getText().toString()
                    )
                }
            }
        }

        override fun getItemCount(): Int {
            return list_hot.size
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(
            itemView
        ) {
            var tv_name: TextView? = null

            init {
                // Rescales the item's dimensions through AutoUtils before its child views are
                // looked up.
                AutoUtils.autoSize(itemView)
                tv_name = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_name)
            }
        }
    }

    /**
     * History list. Each row can either be deleted through its own delete icon or tapped to run as
     * a search.
     */
    inner class GoldRecyclerAdapter1(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
        private val inflater: LayoutInflater

        init {
            inflater = LayoutInflater.from(context)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflate: View = inflater.inflate(com.cnapp221201.cn221201.R.layout.item_search_log, parent, false)
            return fGoldViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                holder.tv_name?.text = list_log.get(position)
                holder.imgv_del?.setOnClickListener {
                    // Removes the entry at the position captured at bind time, then redraws the
                    // whole list, which rebinds every row with fresh positions.
                    list_log.removeAt(position)
                    adapterLog?.notifyDataSetChanged()
                }
                holder.itemView.setOnClickListener { v ->
                    index = 1
                    // Same order as in the keyword click: the watcher runs first, then scro_01 is
                    // hidden to show the results.
                    findViewById<EditText>(R.id.edit_search).setText(list_log[position])
                    findViewById<NestedScrollView>(R.id.scro_01).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linlay_001).visibility = View.VISIBLE
                    setSelector(findViewById(R.id.tv_01), list_tv!!, list_v!!)
                    addFragment(
                        SearchVideoFrg::class.java,
                        findViewById<EditText>(R.id.edit_search).getText().toString()
                    )
                }
            }
        }

        override fun getItemCount(): Int {
            return list_log.size
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(
            itemView
        ) {
            var tv_name: TextView? = null
            var imgv_del: ImageView? = null

            init {
                AutoUtils.autoSize(itemView)
                tv_name = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_name)
                imgv_del = itemView.findViewById(com.cnapp221201.cn221201.R.id.imgv_del)
            }
        }
    }

    /**
     * Hot-video groups. Each row shows a title, an optional subtitle, a play count and a
     * horizontal strip of covers.
     */
    inner class GoldRecyclerAdapter2(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
        private val inflater: LayoutInflater

        init {
            inflater = LayoutInflater.from(context)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflate: View = inflater.inflate(com.cnapp221201.cn221201.R.layout.item_search_video, parent, false)
            return fGoldViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                holder.tv_title?.text = list_video.get(position).get("title")
                holder.tv_title2?.text = list_video.get(position).get("sub_title")
                // An empty or missing sub_title hides the subtitle view, so the row does not keep
                // a blank line.
                if (TextUtils.isEmpty(list_video.get(position).get("sub_title"))) {
                    holder.tv_title2?.visibility = View.GONE
                } else {
                    holder.tv_title2?.visibility = View.VISIBLE
                }
                // "play" must be present and hold integer text, or !! or toInt throws.
                // NumUtils.numberFilter formats the number for display.
                holder.tv_num?.text =
                    NumUtils.numberFilter(list_video.get(position).get("play")!!.toInt())

                // A new horizontal layout manager and adapter are made on every bind, so a
                // recycled row never keeps another group's videos.
                val layoutManager = LinearLayoutManager(this@SearchAty)
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
                holder.recyclerView?.setLayoutManager(layoutManager)
                // The same get_perfect_video text is parsed twice: into maps for the covers, and
                // through setListJson into VideoResponse objects for playback. Because both come
                // from one text, the two lists line up by index.
                val videoList = JSONUtils.parseKeyAndValueToMapList(
                    list_video.get(position).get("get_perfect_video")
                )
                val adapter = GoldRecyclerAdapter22(this@SearchAty, videoList)
                adapter.setListJson(list_video.get(position).get("get_perfect_video")!!)
                holder.recyclerView?.setAdapter(adapter)

                // Tapping the group header opens PlayListActivity at index 0, with the group's
                // whole video list passed as a Serializable extra.
                holder.relay_07?.setOnClickListener { v ->
                    val videoList = GsonUtil.GsonToList(
                        list_video.get(position).get("get_perfect_video"),
                        VideoResponse::class.java
                    ) as ArrayList<VideoResponse?>?
                    val intent = Intent(this@SearchAty, PlayListActivity::class.java)
                    intent.putExtra("currentPosition", 0)
                    intent.putExtra("videoList", videoList as Serializable?)
                    startActivity(intent)
                }
            }
        }

        override fun getItemCount(): Int {
            return list_video.size
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(
            itemView
        ) {
            var tv_title: TextView? = null
            var tv_title2: TextView? = null
            var tv_num: TextView? = null
            var recyclerView: RecyclerView? = null
            var relay_07: RelativeLayout? = null

            init {
                AutoUtils.autoSize(itemView)
                tv_title = itemView.findViewById(com.syvaro.common.R.id.tv_title)
                tv_title2 = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_title2)
                tv_num = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_num)
                recyclerView = itemView.findViewById(com.cnapp221201.cn221201.R.id.recyclerView)
                relay_07 = itemView.findViewById(com.cnapp221201.cn221201.R.id.relay_07)
            }
        }
    }

    /**
     * Cover strip for one video group. The maps in list drive what is shown, and jsonList is what
     * gets passed on for playback.
     */
    inner class GoldRecyclerAdapter22(
        context: Context,
        private var list: ArrayList<Map<String, String>>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
        private val inflater: LayoutInflater
        /**
         * Stays null until setListJson runs. GoldRecyclerAdapter2 calls setListJson right after
         * building this adapter and before attaching it.
         */
        var jsonList: ArrayList<VideoResponse>? = null

        init {
            inflater = LayoutInflater.from(context)
        }

        fun setListJson(json: String) {
            jsonList = GsonUtil.GsonToList(json, VideoResponse::class.java) as ArrayList<VideoResponse>?
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflate: View = inflater.inflate(com.cnapp221201.cn221201.R.layout.item_search_video_list, parent, false)
            return fGoldViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                // Each cover is loaded from the map's "cover" value through
                // ImageLoader.loadImageAes.
                ImageLoader.loadImageAes(
                    this@SearchAty,
                    list.get(position).get("cover"),
                    holder.imgv
                )
                holder.itemView.setOnClickListener { v ->
                    val intent = Intent(this@SearchAty, PlayListActivity::class.java)
                    intent.putExtra("currentPosition", position) // 1表示点击第二个视频
                    // The tapped position becomes the start index in PlayListActivity. It is a
                    // valid index in jsonList because jsonList and list were parsed from the same
                    // JSON text.
                    intent.putExtra("videoList", jsonList as Serializable?)
                    startActivity(intent)
                }
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(
            itemView
        ) {
            var imgv: ImageView? = null

            init {
                AutoUtils.autoSize(itemView)
                // Finds the single cover image view after AutoUtils has rescaled the item.
                imgv = itemView.findViewById(com.cnapp221201.cn221201.R.id.imgv)
            }
        }
    }
}
