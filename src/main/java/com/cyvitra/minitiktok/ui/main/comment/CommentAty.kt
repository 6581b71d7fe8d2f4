/*
 * Runs a comment screen for one item named by the "svalue" extra: it pages through comments, posts
 * new comments or replies, and lets the user pick users to mention. Three list panels share one
 * pattern: a page counter, a backing list, an adapter and a loading tip. Requests go out through
 * home, and each reply is routed by its type string into onComplete or onExceptionType. Page 1
 * replaces a list and later pages append to it, while a failed later page steps its counter back.
 * Picked mention targets live in mapAttenSearchCheck, keyed by nick, which the picker adapters
 * read for check marks, setEditextQ turns into red "@nick" spans, and the send handler turns into
 * coded segments of a JSON array.
 */
package com.cyvitra.minitiktok.ui.main.comment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.by.MyRefreshAndLoadListen
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.syvaro.common.utils.AESCBCCrypt
import com.google.gson.Gson
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.zhy.autolayout.utils.AutoUtils
import kotlinx.android.synthetic.main.aty_comment.*
import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

/**
 * Hosts three RecyclerViews: comments (recyclerView, swipeRefreshLayout, loading), the relation
 * list loaded with typeAtten (recyclerView2, swipeRefreshLayout2, loading2) and user search
 * results (recyclerView3, swipeRefreshLayout3, loading3). relay_02 holds the comment view and
 * relay_03 the mention picker, and every handler here that switches them shows one and hides the
 * other.
 */
@SuppressLint("InflateParams", "SetTextI18n")
class CommentAty: BaseAty() {
    /**
     * These stay null until onCreate assigns them, and the response handlers reach them only
     * through ?. calls.
     */
    var adapter: GoldRecyclerAdapter?=null
    var adapterAtten: GoldRecyclerAdapter2?=null
    var adapterAttenSearch: GoldRecyclerAdapter3?=null
    /**
     * Page counters for the comment and search lists. Refresh sets a counter to 1 and load-more
     * adds 1. A failed page above 1 subtracts 1, so the next load-more asks for the same page
     * again.
     */
    var page=1
    var pageSearch=1
    /**
     * Set from the "svalue" intent extra and passed as the target to both getCommentLists and
     * writeComment.
     */
    var svalue=""
    var user_id=""
    /**
     * Module sent with writeComment, while both comment list requests pass the literal "video"
     * instead.
     */
    var moudle="video"
    override fun getLayoutId(): Int {
        return R.layout.aty_comment
    }
    /**
     * Initial load: comments with the loading tip, then the relation list with loading2's tip.
     */
    fun requestData() {
        requestData3()
        requestDataAtten2()
    }
    /**
     * Same request as requestData3 but without touching the loading tip. It is used where a pull
     * indicator or existing rows already show progress, and after a write or support reply.
     */
    fun requestData2(){
        home.getCommentLists(page,"video",svalue,user_id,this)
    }
    fun requestData3(){
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getCommentLists(page,"video",svalue,user_id,this)
    }
    /**
     * List type passed to getFansRelationList for the relation panel.
     */
    var typeAtten="favorite"
    /**
     * Silent variant used by pull-to-refresh and load-more; requestDataAtten2 also shows
     * loading2's tip.
     */
    fun requestDataAtten(){
        home.getFansRelationList(pageAtten,typeAtten,this)
    }
    fun requestDataAtten2(){
        loading2.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getFansRelationList(pageAtten,typeAtten,this)
    }
    /**
     * Search text captured when tv_search is tapped. Later pages reuse it even if edit_search has
     * changed since.
     */
    var keyText=""
    /**
     * Shows loading3's tip before asking for pageSearch; requestSearchUser2 sends the same request
     * silently.
     */
    fun requestSearchUser(){
        loading3.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.searchUsers(pageSearch,keyText,"1",this)
    }
    fun requestSearchUser2(){
        home.searchUsers(pageSearch,keyText,"1",this)
    }
    /**
     * Back first leaves the mention picker, inserting any newly picked mentions into edit_chat. It
     * only falls through to default back handling when the comment panel is showing.
     */
    override fun onBackPressed() {
        if(relay_03.visibility==View.VISIBLE){
            relay_02.visibility= View.VISIBLE
            relay_03.visibility=View.GONE
            setEditextQ()
        }else super.onBackPressed()

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusColors()
        // A missing extra yields the text "null", since toString on a null String? returns that
        // string.
        svalue=intent.getStringExtra("svalue").toString()
        requestData()
        adapter = GoldRecyclerAdapter(this)
        recyclerView.layoutManager = GridLayoutManager(this,1)
        recyclerView?.isNestedScrollingEnabled=false
        recyclerView.adapter=adapter
        swipeRefreshLayout.setEnableLoadmore(true)
        // Pull-to-refresh reloads from page 1 and load-more asks for the next page. Both skip the
        // loading tip because the layout shows its own indicator.
        swipeRefreshLayout.setMyRefreshAndLoadListen(object :
            MyRefreshAndLoadListen {
            override fun refreshStart() {
                page = 1
                requestData2()
            }
            override fun loadMoreStart() {
                page += 1
                requestData2()
            }
        })
        adapterAtten = GoldRecyclerAdapter2(this)
        recyclerView2.layoutManager = GridLayoutManager(this,1)
        recyclerView2.adapter=adapterAtten
        swipeRefreshLayout2.setEnableLoadmore(true)
        swipeRefreshLayout2.setEnableRefresh(true)
        // Both gestures on the relation list clear edit_search first. Its TextWatcher then
        // switches from the search results back to the relation panel before the reload.
        swipeRefreshLayout2.setMyRefreshAndLoadListen(object :
            MyRefreshAndLoadListen {
            override fun refreshStart() {
                edit_search.setText("")
                pageAtten= 1
                requestDataAtten()
            }
            override fun loadMoreStart() {
                edit_search.setText("")
                pageAtten += 1
                requestDataAtten()
            }
        })
        adapterAttenSearch = GoldRecyclerAdapter3(this)
        recyclerView3.layoutManager = GridLayoutManager(this,1)
        recyclerView3.adapter=adapterAttenSearch
        swipeRefreshLayout3.setEnableLoadmore(true)
        swipeRefreshLayout3.setEnableRefresh(true)
        swipeRefreshLayout3.setMyRefreshAndLoadListen(object :
            MyRefreshAndLoadListen {
            override fun refreshStart() {
                pageSearch= 1
                requestSearchUser2()
            }
            override fun loadMoreStart() {
                pageSearch += 1
                requestSearchUser2()
            }
        })
        // Retry from an error tip. Comments and the relation list retry with their tip shown,
        // while search retries silently at its current pageSearch.
        loading.setLoadingTipXReloadCallback {
            requestData3()
        }
        loading2.setLoadingTipXReloadCallback {
            requestDataAtten2()
        }
        loading3.setLoadingTipXReloadCallback {
            requestSearchUser2()
        }
        // Same behaviour as onBackPressed, except that it calls finish() when the comment panel is
        // showing.
        v_01.setOnClickListener {
            if(relay_03.visibility==View.VISIBLE){
                relay_02.visibility= View.VISIBLE
                relay_03.visibility=View.GONE
                setEditextQ()
            }else finish()
        }
        // Drops the reply target by restoring parent_id "0" and the default hint, and clears the
        // draft. clearFocus also triggers the focus listener's hide path.
        relay_05.setOnClickListener {
            parent_id = "0"
            edit_chat.hint=getStrings(R.string.home_76)
            edit_chat.setText("")
            edit_chat.clearFocus()
        }
        t_send.setOnClickListener {
            // An empty message is rejected before the progress dialog is shown. The dialog is
            // dismissed when "comment/write" completes or fails.
            if(TextUtils.isEmpty(edit_chat.text.toString())){
                ToastUtils.showShort(getStrings(R.string.home_203))
                return@setOnClickListener
            }
            startProgressDialog()
            // Splits the draft into {content, code} segments: plain text gets an empty code, and
            // each mention gets its nick plus the code stored for that nick. Example: "hi  @bob
            // ok" with one span at 2..10 gives "hi", then "bob" with its code, then "ok".
            val datas = ArrayList<HashMap<String, String>>()
            val strings=edit_chat.spDatas
            val content=edit_chat.text.toString()
            // The loop relies on spDatas being ordered by start and on each span's offsets
            // indexing into content.
            if (strings.isNotEmpty()){
                val size=strings.size
                for(i in 0 until size){
                    val start=strings[i].start
                    val end=strings[i].end
                    // Text before the first mention becomes its own segment; a draft that opens
                    // with a mention has none.
                    if(i==0&&start!=0){
                        val nick=content.substring(0,start)
                        val hashMap = HashMap<String, String>()
                        hashMap["content"] =nick
                        hashMap["code"] =""
                        datas.add(hashMap)
                    }
                    // For each mention except the last, the text up to the next mention's start is
                    // added only when it is non-empty, so adjacent mentions produce no blank
                    // segment.
                    if(i != strings.size-1){
                        val start2=strings[i+1].start
                        // Strips three leading and two trailing characters, matching the "
                        // @"+nick+"  " form that setEditextQ inserts: "  @bob  " becomes "bob".
                        val nick=strings[i].showContent.toString().substring(3,strings[i].showContent.toString().length-2)
                        val hashMap = HashMap<String, String>()
                        hashMap["content"] =nick
                        // Every mentioned nick must be a key of mapAttenSearchCheck; a missing key
                        // makes !! throw a NullPointerException.
                        hashMap["code"] =mapAttenSearchCheck[nick]!!
                        datas.add(hashMap)
                        if(end!=start2){
                            val nick3=content.substring(end,start2)
                            val hashMap = HashMap<String, String>()
                            hashMap["content"] =nick3
                            hashMap["code"] =""
                            datas.add(hashMap)
                        }
                    }else{
                        // The last mention also adds any trailing text from its end up to
                        // content.length.
                        val nick=strings[i].showContent.toString().substring(3,strings[i].showContent.toString().length-2)
                        val hashMap = HashMap<String, String>()
                        hashMap["content"] =nick
                        hashMap["code"] =mapAttenSearchCheck[nick]!!
                        datas.add(hashMap)
                        val end3=strings[i].end
                        if(end3!=content.length){
                            val nick3=content.substring(end3,content.length)
                            val hashMap = HashMap<String, String>()
                            hashMap["content"] =nick3
                            hashMap["code"] =""
                            datas.add(hashMap)
                        }
                    }
                }
            }else{
                // With no mentions, the whole draft is sent as one plain segment.
                val hashMap = HashMap<String, String>()
                hashMap["content"] =edit_chat.text.toString()
                hashMap["code"] =""
                datas.add(hashMap)
            }
            // The segment array is serialised with Gson and sent together with moudle, svalue and
            // the current parent_id. Its reply arrives as "comment/write".
            val jsonstr = Gson().toJson(datas)
            home.writeComment(moudle,svalue,jsonstr,parent_id,this)
        }
        relay_top.setOnClickListener {
            finish()
        }
        // Opens the mention picker and drops edit_chat focus, so the focus listener hides the
        // input while the user is picking.
        imgv_q.setOnClickListener {
            relay_02.visibility= View.GONE
            relay_03.visibility=View.VISIBLE
            edit_chat.clearFocus()

        }
        // Typing "@" triggers CommentAtyKeyReactListener, which handles mention input for edit_chat.
        edit_chat.setReactKeys("@")
        edit_chat.setKeyReactListener(CommentAtyKeyReactListener)
        relay_top2.setOnClickListener {
            relay_02.visibility= View.VISIBLE
            relay_03.visibility=View.GONE
            setEditextQ()
        }
        // A new search resets paging and the old results before switching from the relation list
        // to the results panel.
        tv_search.setOnClickListener {
            keyText=edit_search.text.toString()
            if(TextUtils.isEmpty(keyText)){
                ToastUtils.showShort(getStrings(R.string.home_204))
                return@setOnClickListener
            }
            listAttenSearch.clear()
            pageSearch = 1
            relay_atten.visibility=View.GONE
            relay_atten_search.visibility=View.VISIBLE
            requestSearchUser()
        }
        // Emptying the search box, whether by the user or by the relation list's refresh handlers,
        // switches back to the relation panel. listAttenSearch itself is left as it is.
        edit_search.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if(TextUtils.isEmpty(edit_search.text.toString())){
                    relay_atten.visibility=View.VISIBLE
                    relay_atten_search.visibility=View.GONE
                }
            }
        })
        // Focus drives the input through Util: gaining focus calls showInput and losing it calls
        // hideInput. Every clearFocus in this class therefore also reaches hideInput.
        edit_chat.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                Util.showInput(edit_chat, this)
            } else {
                Util.hideInput(this)
            }
        }
        // An emptied draft gives up focus, so setText("") after a successful post also reaches
        // hideInput.
        edit_chat.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if(TextUtils.isEmpty(edit_chat.text.toString())){
                    edit_chat.clearFocus()
                }
            }
        })
        // Leaves edit_chat unfocused once setup is done.
        edit_chat.clearFocus()
    }
    fun setEditextQ(){
        if(mapAttenSearchCheck.isNotEmpty()){
            for(key in mapAttenSearchCheck.keys){
                if(!edit_chat.text.toString().contains(key)){
                    edit_chat.insertSpecialStr("  @"+key+"  ",false,0,ForegroundColorSpan(Color.RED))
                    edit_chat.requestFocus()
                }
            }
        }
    }
    /**
     * Adapter for the top-level comments in list. Each row hosts a nested RecyclerView of its
     * replies.
     */
    inner class GoldRecyclerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val activity get() = this@CommentAty
        private val inflater: LayoutInflater
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_comment, parent, false)
            return fGoldViewHolder(view)
        }
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                holder.run {
                    ImageLoader.loadImageAes(this@CommentAty,list[position]["avatar"],imgv_head)
                    tv_name?.text=list[position]["nick"]
                    if(list[position]["is_like"]=="1")imgv_xin?.setImageResource(R.drawable.crea_20)
                    else imgv_xin?.setImageResource(R.drawable.crea_17)
                    // Content containing "[" is parsed as a JSON array of {content, code}
                    // segments, the same shape the send handler posts. Plain segments are white
                    // and padded with spaces, and coded ones are red with an " @" prefix, all at
                    // one scaled size. Any other content is shown as raw text.
                    if(list[position]["content"]!!.contains("[")){
                        val list2=JSONUtils.parseKeyAndValueToMapList(list[position]["content"])
                        val titleList = ArrayList<String>()
                        val colorList = ArrayList<Int>()
                        val fontSizeList = ArrayList<Float>()
                        for(map in list2){
                            fontSizeList.add(AutoUtils.getPercentHeightSize(40).toFloat())
                            if(TextUtils.isEmpty(map["code"])){
                                colorList.add(Color.WHITE)
                                titleList.add(" "+map["content"]!!+" ")
                            }else{
                                colorList.add(Color.RED)
                                titleList.add(" @"+map["content"]!!)
                            }
                        }
                        Util.setText(this@CommentAty, tv_content, titleList, colorList, fontSizeList,GoldRecyclerAdapterContentClick(list2,position,this@GoldRecyclerAdapter,position))
                    }else tv_content?.text=list[position]["content"]
                    tv_time?.text=list[position]["created_at"]+"    "+getStrings(R.string.home_206)
                    tv_num?.text=list[position]["total_support"]
                    imgv_head?.setOnClickListener(GoldRecyclerAdapterUserCenterClick(this@GoldRecyclerAdapter,position))
                    linlay_zan?.setOnClickListener(GoldRecyclerAdapterSupportClick(this@GoldRecyclerAdapter,position))
                    tv_time?.setOnClickListener(GoldRecyclerAdapterReplyClick(this@GoldRecyclerAdapter,position))
                    itemView?.setOnClickListener(GoldRecyclerAdapterResetClick(this@GoldRecyclerAdapter,position))
                    // Each bind builds a fresh layout manager and reply adapter from
                    // comment_reply_user_data. It passes the row's user_id so GoldRecyclerAdapter1
                    // can compare each reply's parent_user_id with it; user_id must be present or
                    // !! throws.
                    val layoutManager = LinearLayoutManager(this@CommentAty)
                    recyclerView?.layoutManager = layoutManager
                    recyclerView?.isNestedScrollingEnabled=false
                    recyclerView?.adapter = GoldRecyclerAdapter1(this@CommentAty,JSONUtils.parseKeyAndValueToMapList(list[position]["comment_reply_user_data"]),list[position]["user_id"]!!)
                }
            }
        }
        override fun getItemCount(): Int {
            return list.size
        }
        /**
         * AutoUtils.autoSize runs on the inflated row before the child views are looked up.
         */
        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgv_head: ImageView?
            var imgv_xin: ImageView?
            var tv_name: TextView?
            var tv_content:TextView?
            var tv_time:TextView?
            var tv_num:TextView?
            var linlay_zan:LinearLayout?
            var recyclerView:RecyclerView?
            init {
                AutoUtils.autoSize(itemView)
                imgv_head=itemView.findViewById(R.id.imgv_head)
                imgv_xin=itemView.findViewById(R.id.imgv_xin)
                tv_name=itemView.findViewById(R.id.tv_name)
                tv_content=itemView.findViewById(R.id.tv_content)
                tv_time=itemView.findViewById(R.id.tv_time)
                tv_num=itemView.findViewById(R.id.tv_num)
                linlay_zan=itemView.findViewById(R.id.linlay_zan)
                recyclerView=itemView.findViewById(R.id.recyclerView)
            }
        }
        init {
            inflater = LayoutInflater.from(context)
        }
    }
    /**
     * Adapter for the replies under one comment; id is that comment's user_id.
     */
    inner class GoldRecyclerAdapter1(context: Context, var list: ArrayList<out Map<String,String>>,var id: String): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val activity get() = this@CommentAty
        private val inflater: LayoutInflater
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_comment_replay, parent, false)
            return fGoldViewHolder(view)
        }
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                holder.run {
                    ImageLoader.loadImageAes(this@CommentAty,list[position]["avatar"],imgv_head)
                    // A reply whose parent_user_id equals id shows only its nick. Otherwise it
                    // shows the nick, the home_206 string and parent_user_nick.
                    if(list[position]["parent_user_id"]==id){
                        tv_name?.text=list[position]["nick"]
                    }else tv_name?.text=list[position]["nick"]+" "+getStrings(R.string.home_206)+" "+list[position]["parent_user_nick"]
                    if(list[position]["is_like"]=="1")imgv_xin?.setImageResource(R.drawable.crea_20)
                    else imgv_xin?.setImageResource(R.drawable.crea_17)
                    if(list[position]["content"]!!.contains("[")){
                        val list2=JSONUtils.parseKeyAndValueToMapList(list[position]["content"])
                        val titleList = ArrayList<String>()
                        val colorList = ArrayList<Int>()
                        val fontSizeList = ArrayList<Float>()
                        for(map in list2){
                            fontSizeList.add(AutoUtils.getPercentHeightSize(40).toFloat())
                            if(TextUtils.isEmpty(map["code"])){
                                colorList.add(Color.WHITE)
                                titleList.add(" "+map["content"]!!+" ")
                            }else{
                                colorList.add(Color.RED)
                                titleList.add(" @"+map["content"]!!)
                            }
                        }
                        Util.setText(this@CommentAty, tv_content, titleList, colorList, fontSizeList,GoldRecyclerAdapter1ContentClick(list2,position,this@GoldRecyclerAdapter1,position))
                    }else tv_content?.text=list[position]["content"]
                    tv_time?.text=list[position]["created_at"]+"    "+getStrings(R.string.home_206)
                    tv_num?.text=list[position]["total_support"]
                    // tv_name2 is shown only when is_author is "1".
                    if(list[position]["is_author"]=="1")tv_name2?.visibility=View.VISIBLE
                    else tv_name2?.visibility=View.GONE
                    linlay_zan?.setOnClickListener(GoldRecyclerAdapter1SupportClick(this@GoldRecyclerAdapter1,position))
                    tv_time?.setOnClickListener(GoldRecyclerAdapter1ReplyClick(this@GoldRecyclerAdapter1,position))
                    imgv_head?.setOnClickListener(GoldRecyclerAdapter1UserCenterClick(this@GoldRecyclerAdapter1,position))
                    itemView?.setOnClickListener(GoldRecyclerAdapter1ResetClick(this@GoldRecyclerAdapter1,position))
                }
            }
        }
        override fun getItemCount(): Int {
            return list.size
        }
        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgv_head: ImageView?
            var imgv_xin: ImageView?
            var tv_name: TextView?
            var tv_name2: TextView?
            var tv_content: TextView?
            var tv_time: TextView?
            var tv_num: TextView?
            var linlay_zan: LinearLayout?
            init {
                AutoUtils.autoSize(itemView)
                imgv_head=itemView.findViewById(R.id.imgv_head)
                imgv_xin=itemView.findViewById(R.id.imgv_xin)
                tv_name=itemView.findViewById(R.id.tv_name)
                tv_name2=itemView.findViewById(R.id.tv_name2)
                tv_content=itemView.findViewById(R.id.tv_content)
                tv_time=itemView.findViewById(R.id.tv_time)
                tv_num=itemView.findViewById(R.id.tv_num)
                linlay_zan=itemView.findViewById(R.id.linlay_zan)
            }
        }
        init {
            inflater = LayoutInflater.from(context)
        }
    }
    /**
     * Backing list for GoldRecyclerAdapter, filled by "comment/lists" replies.
     */
    var list = ArrayList<Map<String,String>>()
    /**
     * Parent comment id sent with writeComment. "0" is restored after every write reply and by
     * relay_05.
     */
    var parent_id = "0"
    /**
     * Routes each reply by its type string. A successful list reply has code "200" and a data
     * field that is decrypted with AESCBCCrypt and parsed into a list of maps; any other code goes
     * to the error path.
     */
    override fun onComplete(params: RequestParams?, response: String?, type: String?) {
        super.onComplete(params, response, type)
        // This branch is a separate if, so the comment/write chain below is still tested for the
        // same reply, but the types differ and only one branch matches.
        if(type=="list/search"){
            swipeRefreshLayout3.finishRefreshing()
            swipeRefreshLayout3.finishLoadmore()
            loading3.setLoadingTip(XLoadTip.LoadStatus.finish)
            val map = JSONUtils.parseKeyAndValueToMap(response)
            if (map["code"] == "200") {
                val str =
                    AESCBCCrypt.aesDecrypt(map["data"])
                LogUtil.e("search=$str")
                val list =
                    JSONUtils.parseKeyAndValueToMapList(str)
                // Example: pageSearch 1 replaces the results and pageSearch 3 appends. If page 3
                // fails, pageSearch drops to 2, so the next load-more asks for page 3 again.
                if (pageSearch == 1) {
                    listAttenSearch.clear()
                    listAttenSearch.addAll(list)
                } else listAttenSearch.addAll(list)
                if (pageSearch == 1 && list.size == 0) {
                    loading3.setLoadingTip(XLoadTip.LoadStatus.empty)
                }
                adapterAttenSearch?.notifyDataSetChanged()
            } else {
                if (pageSearch == 1) loading3.setLoadingTip(XLoadTip.LoadStatus.error)
                if (pageSearch > 1) pageSearch--
            }
        }
        // The dialog closes and the reply target resets whether or not the post succeeded. Only
        // success reloads page 1 and clears the draft.
        if (type == "comment/write") {
            stopProgressDialog()
            parent_id = "0"
            edit_chat.hint=getStrings(R.string.home_76)
            val map = JSONUtils.parseKeyAndValueToMap(response)
            ToastUtils.showShort(map["message"])
            if(map["code"]=="200"){
                page = 1
                requestData2()
                edit_chat.setText("")
            }
        }else if (type == "comment/support") {
            // A support reply, success or not, reloads comments from page 1 without the loading
            // tip.
            stopProgressDialog()
            page = 1
            requestData2()
        }else if (type == "comment/lists") {
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            val map = JSONUtils.parseKeyAndValueToMap(response)
            if (map["code"] == "200") {
                val str =
                    AESCBCCrypt.aesDecrypt(map["data"])
                // The total is read from the outer response, not the decrypted data, and is
                // followed by the home_205 string.
                tv_total.text=map["total"]+getStrings(R.string.home_205)
                LogUtil.e("onComplete album/lists str=$str")
                val list =
                    JSONUtils.parseKeyAndValueToMapList(str)
                if (page == 1) {
                    this.list.clear()
                    this.list.addAll(list)
                } else this.list.addAll(list)
                // An empty first page shows tv_empty rather than a loading tip and drops the old
                // rows. A later empty page leaves the existing rows in place.
                if (page == 1 && list.size == 0) {
                    tv_empty.visibility=View.VISIBLE
                    adapter?.notifyDataSetChanged()
                } else {
                    tv_empty.visibility=View.GONE
                    adapter?.notifyDataSetChanged()
                }
            } else {
                if (page == 1) loading.setLoadingTip(XLoadTip.LoadStatus.error)
                if (page > 1) page--
            }
        } else if(type=="fans/list"){
            LogUtil.e("onComplete fans/lists var2=$response")
            swipeRefreshLayout2.finishRefreshing()
            swipeRefreshLayout2.finishLoadmore()
            loading2.setLoadingTip(XLoadTip.LoadStatus.finish)
            val map = JSONUtils.parseKeyAndValueToMap(response)
            if (map["code"] == "200") {
                val str =
                    AESCBCCrypt.aesDecrypt(map["data"])
                LogUtil.e("onComplete album/lists str=$str")
                val list = JSONUtils.parseKeyAndValueToMapList(str)
                // listAtten and listAtten2 receive the same rows. The adapter draws from
                // listAtten2, while onExceptionType checks listAtten.
                if (pageAtten == 1) {
                    listAtten.clear()
                    listAtten2.clear()
                    listAtten.addAll(list)
                    listAtten2.addAll(list)
                } else{
                    listAtten.addAll(list)
                    listAtten2.addAll(list)
                }
                if (pageAtten == 1 && list.size == 0) {
                    loading2.setLoadingTip(XLoadTip.LoadStatus.empty)
                    adapterAtten?.notifyDataSetChanged()
                } else {
                    // A later empty page returns without notifying the adapter. Returning here
                    // skips nothing, since this is the last branch of onComplete.
                    if(list.size==0)return else adapterAtten?.notifyDataSetChanged()
                }
            } else {
                if (pageAtten == 1) loading2.setLoadingTip(XLoadTip.LoadStatus.error)
                if (pageAtten > 1) pageAtten--
            }
        }
    }
    /**
     * Handles request exceptions. It stops the indicators, shows the error tip only when page 1
     * has nothing to show, and steps a later page counter back. Write and support failures only
     * close the progress dialog.
     */
    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(ex, params, type)
        if(type=="list/search"){
            swipeRefreshLayout3.finishRefreshing()
            swipeRefreshLayout3.finishLoadmore()
            if (pageSearch == 1 && listAttenSearch.size == 0) {
                loading3.setLoadingTip(XLoadTip.LoadStatus.error)
            } else loading3.setLoadingTip(XLoadTip.LoadStatus.finish)
            if (pageSearch > 1) pageSearch--
        }
        if (type == "comment/lists") {
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            if (page == 1 && list.size == 0) {
                loading.setLoadingTip(XLoadTip.LoadStatus.error)
            } else loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            if (page > 1) page--
        }else if (type == "comment/support" || type == "comment/write") {
            stopProgressDialog()
        }
        if(type=="fans/list"){
            swipeRefreshLayout2.finishRefreshing()
            swipeRefreshLayout2.finishLoadmore()
            if (pageAtten == 1 && listAtten.size == 0) {
                loading2.setLoadingTip(XLoadTip.LoadStatus.error)
            } else loading2.setLoadingTip(XLoadTip.LoadStatus.finish)
            if (pageAtten > 1) pageAtten--
        }
    }
    /**
     * Relation-list rows. pageAtten pages them the same way page pages the comments.
     */
    var listAtten = ArrayList<Map<String,String>>()
    var pageAtten = 1
    var listAtten2 = ArrayList<Map<String,String>>()
    /**
     * Search result rows for GoldRecyclerAdapter3, cleared on every new search and replaced by
     * page-1 replies.
     */
    var listAttenSearch = ArrayList<Map<String,String>>()
    inner class GoldRecyclerAdapter2(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val activity get() = this@CommentAty
        private val inflater: LayoutInflater
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_atten_list, parent, false)
            return fGoldViewHolder(view)
        }
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                holder.run {
                    tv_name?.text=listAtten2[position]["nick"]
                    tv_info?.text=listAtten2[position]["intro"]
                    if(TextUtils.isEmpty(listAtten2[position]["intro"]))tv_info?.visibility=View.GONE
                    else tv_info?.visibility=View.VISIBLE
                    ImageLoader.loadImageAes(this@CommentAty,listAtten2[position]["avatar"],imgv_head)
                    // The check mark shows whether the row's nick is a key of mapAttenSearchCheck.
                    // Matching is by nick, so two users with the same nick share one state.
                    if(mapAttenSearchCheck.containsKey(listAtten2[position]["nick"]))imgv_check?.setImageResource(R.drawable.icon_select_1)
                    else imgv_check?.setImageResource(R.drawable.icon_select_0)
                    itemView?.setOnClickListener(GoldRecyclerAdapter2Click(this@GoldRecyclerAdapter2,position))
                }
            }
        }
        override fun getItemCount(): Int {
            return listAtten2.size
        }
        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
            var tv_name: TextView?
            var tv_info: TextView?
            var imgv_head: ImageView?
            var imgv_check: ImageView?
            init {
                AutoUtils.autoSize(itemView)
                tv_name=itemView.findViewById(R.id.tv_name)
                tv_info=itemView.findViewById(R.id.tv_info)
                imgv_head=itemView.findViewById(R.id.imgv_head)
                imgv_check=itemView.findViewById(R.id.imgv_check)
            }
        }
        init {
            inflater = LayoutInflater.from(context)
        }
    }
    /**
     * Picked mention targets, mapping nick to code. Keys decide check marks and which spans
     * setEditextQ inserts; values become each mention's code when sending.
     */
    var mapAttenSearchCheck=HashMap<String,String>()
    /**
     * Same row layout and check logic as GoldRecyclerAdapter2, but over listAttenSearch.
     */
    inner class GoldRecyclerAdapter3(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val activity get() = this@CommentAty
        private val inflater: LayoutInflater
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_atten_list, parent, false)
            return fGoldViewHolder(view)
        }
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                holder.run {
                    tv_name?.text=listAttenSearch[position]["nick"]
                    tv_info?.text=listAttenSearch[position]["intro"]
                    if(TextUtils.isEmpty(listAttenSearch[position]["intro"]))tv_info?.visibility=View.GONE
                    else tv_info?.visibility=View.VISIBLE
                    ImageLoader.loadImageAes(this@CommentAty,listAttenSearch[position]["avatar"],imgv_head)
                    if(mapAttenSearchCheck.containsKey(listAttenSearch[position]["nick"]))imgv_check?.setImageResource(R.drawable.icon_select_1)
                    else imgv_check?.setImageResource(R.drawable.icon_select_0)
                    itemView?.setOnClickListener(GoldRecyclerAdapter3Click(this@GoldRecyclerAdapter3,position))
                }
            }
        }
        override fun getItemCount(): Int {
            return listAttenSearch.size
        }
        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
            var tv_name: TextView?
            var tv_info: TextView?
            var imgv_head: ImageView?
            var imgv_check: ImageView?
            init {
                AutoUtils.autoSize(itemView)
                tv_name=itemView.findViewById(R.id.tv_name)
                tv_info=itemView.findViewById(R.id.tv_info)
                imgv_head=itemView.findViewById(R.id.imgv_head)
                imgv_check=itemView.findViewById(R.id.imgv_check)
            }
        }
        init {
            inflater = LayoutInflater.from(context)
        }
    }
    /**
     * Request client for every call in this class. Property initializers run at construction, so
     * home and the lists are ready before onCreate even though they are declared further down.
     */
    var home=Home()
}
