/*
 * Shows a paged list of comment entries fetched through Home.getRelationUserList, with
 * pull-to-refresh and load-more. Network replies come back through onComplete and onExceptionType,
 * told apart by the endpoint string "user/list". The "data" field is AES-decrypted and parsed into
 * string maps kept in list. The inner adapter reads that list directly. Tapping a cover requests
 * video info, and the "video/info" reply opens PlayListActivity. The shared page counter is set
 * before each request and stepped back when a later page fails.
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
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.by.MyRefreshAndLoadListen
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.syvaro.common.utils.AESCBCCrypt
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.one.PlayListActivity
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity
import com.zhy.autolayout.utils.AutoUtils

import kotlinx.android.synthetic.main.aty_comment_list.*

import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class CommentListAty : BaseAty() {

    override fun getLayoutId(): Int = R.layout.aty_comment_list

    /**
     * Created in onCreate after the first request is already sent, so onComplete reaches it
     * through a null-safe call.
     */
    var adapter: GoldRecyclerAdapter? = null

    /**
     * Shows the full-screen loading tip before requesting, so it serves the first load and the
     * error tip's reload; swipe gestures use requestData2, which leaves the tip alone.
     */
    public fun requestData() {
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getRelationUserList(type,page,this)
    }

    /**
     * page is 1-based: refresh sets it to 1 and load-more raises it before requesting; type is the
     * relation kind passed to Home.
     */
    var page: Int=1
    var type:String= "comment"

    fun requestData2(){
        home.getRelationUserList(type,page,this)
    }

    /**
     * Only the relay_back view reacts, closing the screen; any other id is ignored.
     */
    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestData()

        // An all-zero-alpha colour, so the top bar background is transparent.
        initTopview(relay_top_bg, "#00000000")
        if(tv_title!=null){
            tv_title.setText(getStrings(R.string.home_164))
        }
        if(tv_title!=null){
            tv_title.setTextColor(Color.parseColor("#ffffff"))
        }

        adapter = GoldRecyclerAdapter(this)
        // A span count of 1 gives a single-column list.
        recyclerView.layoutManager = GridLayoutManager(this, 1)
        recyclerView.adapter = adapter

        swipeRefreshLayout.setEnableLoadmore(true)
        swipeRefreshLayout.setEnableRefresh(true)
        swipeRefreshLayout.setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
            override fun refreshStart() {
                // With page at 1, onComplete replaces the rows instead of appending.
                page = 1
                requestData2()
            }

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
     * Shared by the list requests and the adapter's cover clicks.
     */
    var home: Home = Home()
    /**
     * Rows keyed by "nick", "created_at", "avatar", "cover", "content", "user_id" and
     * "related_id", read by position in the adapter.
     */
    var list:ArrayList<Map<String,String>> = ArrayList()

    /**
     * Here type is the endpoint name of the reply and shadows the type field, which is not
     * compared.
     */
    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)
        if (type == "user/list") {
            LogUtil.e("onComplete fans/lists var2=" + result)
            // Both indicators are stopped whichever gesture started the request, and the tip is
            // set to finish before parsing so only the empty and error branches override it.
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            var  map=JSONUtils.parseKeyAndValueToMap(result)
            if (map.get("code")=="200"){
                // The code is compared as the string "200"; only then is "data" decrypted and
                // parsed.
                var str=AESCBCCrypt.aesDecrypt(map.get("data"))
                LogUtil.e("onComplete album/lists str=" + str)
                var listTemp=JSONUtils.parseKeyAndValueToMapList(str)
                // For example, a refresh on page 1 replaces all rows, while page 3 appends its
                // rows after those of pages 1 and 2.
                if(page==1) {
                    list.clear()
                    list.addAll(listTemp)
                }else{
                    list.addAll(listTemp)
                }
                // The empty tip only applies when the first page has no rows, and the cleared rows
                // are redrawn; an empty later page leaves the existing rows and skips the redraw.
                if(page==1&&listTemp.size==0){
                    loading.setLoadingTip(XLoadTip.LoadStatus.empty)
                    adapter?.notifyDataSetChanged()
                }else{
                    if (listTemp.size>0){
                        adapter?.notifyDataSetChanged()
                    }
                }
               }else{
                // A failed later page keeps the rows already shown and is asked for again by the
                // next load-more.
                if(page==1) {
                    loading.setLoadingTip(XLoadTip.LoadStatus.error);
                }
                if (page > 1) page--
            }
        }

        if (type.equals("video/info")) {
            stopProgressDialog()
            var  map=JSONUtils.parseKeyAndValueToMap(result)
            if (map.get("code")=="200"){
                var str=AESCBCCrypt.aesDecrypt(map.get("data"))
               LogUtil.e("===="+str)
                // The decrypted video data goes on as a raw string in the "videoList_str" extra.
                var intent=Intent(this, PlayListActivity::class.java)
                intent.putExtra("videoList_str",str)
                startActivity(intent)
            }

        }


    }

    /**
     * Called when the request itself fails; for example, a failed page 2 rolls page back to 1,
     * keeps the rows and shows finish.
     */
    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        if (type == "user/list") {
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            // The error tip appears only when the first page fails with nothing on screen;
            // otherwise the existing rows stay visible.
            if(page==1&&list.size==0){
                loading.setLoadingTip(XLoadTip.LoadStatus.error)
            }else{
                loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            }
            if (page > 1) page--
        }
        if (type == "video/info") {
            // Closes the dialog opened by a cover click, matching the success path in onComplete.
            stopProgressDialog()
        }

    }
    /**
     * Declared inner so it reads the activity's list and home and can start activities from it.
     */
    inner class GoldRecyclerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater

        init {
            this.inflater = LayoutInflater.from(context)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            // Inflated without attaching, since RecyclerView attaches the view itself.
            val view = inflater.inflate(R.layout.item_comment_list, parent, false)
            return fGoldViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {

                if(holder.tv_name!=null){
                    holder.tv_name!!.setText(list.get(position).get("nick"))
                }
                if(holder.tv_time!=null){
                    holder.tv_time!!.setText(list.get(position).get("created_at"))
                }
                // Both images go through ImageLoader.loadImageAes with the row's avatar and cover
                // values.
                ImageLoader.loadImageAes(this@CommentListAty, list.get(position).get("avatar"), holder.imgv_head)

                ImageLoader.loadImageAes(this@CommentListAty, list.get(position).get("cover"), holder.imgv)
                // Content given as a JSON list of segments; segments with a code are user mentions
                if (list.get(position).get("content")!!.contains("[")){
                    var listContent= JSONUtils.parseKeyAndValueToMapList(list.get(position).get("content"))
                    // Inside this branch, list names the segment texts, not the activity's rows.
                    var list:ArrayList<String> = ArrayList()
                    var listColor:ArrayList<Int> =ArrayList()
                    var listFontSize:ArrayList<Float> =ArrayList()

                    // All three lists gain one entry per segment, so they stay index-aligned with
                    // listContent, which the click handler relies on.
                    listContent.forEach(){
                        listFontSize.add(AutoUtils.getPercentHeightSize(40).toFloat())
                        if (TextUtils.isEmpty(it.get("code"))){
                            listColor.add(Color.WHITE)
                            list.add(it.get("content")!!)
                        }else{
                            listColor.add(Color.RED)
                            list.add(" @"+it.get("content")!!)
                        }
                    }
                    Util.setText(this@CommentListAty,holder.tv_content,list,listColor,listFontSize,object :ClickListener{
                        // position here is the segment index from Util.setText, not the row; plain
                        // segments do nothing and mentions open that user's page.
                        override fun click(position: Int) {
                            if (TextUtils.isEmpty(listContent.get(position).get("code"))){

                            }else{
                                var bundle =  Bundle()
                                bundle.putString("userId",listContent.get(position).get("code"))
                                startActivity(UserCenterActivity::class.java, bundle)
                            }

                        }

                    })

                }else{
                    if(holder.tv_content!=null){
                        holder.tv_content!!.setText(list.get(position).get("content"))
                    }
                }

                // The listener is set again on each bind, so it captures the position of the
                // latest bind.
                if(holder.imgv_head!=null){
                    holder.imgv_head!!.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(view: View) {
                            var bundle =  Bundle()
                            bundle.putString("userId",list.get(position).get("user_id"))
                            startActivity(UserCenterActivity::class.java, bundle)
                        }

                    })
                }
                if(holder.imgv!=null){
                    holder.imgv!!.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(view: View) {
                            // The progress dialog is closed by the "video/info" branch of
                            // onComplete or onExceptionType.
                            startProgressDialog()
                            home?.getVideoInfo(list.get(position).get("related_id")!!,this@CommentListAty)
                        }
                    })
                }
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Views are nullable lookups, and the bind code checks each one before use.
         */
        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tv_name: TextView? = null
            var tv_time: TextView? = null
            var tv_content: TextView? = null
            var imgv_head: ImageView? = null
            var imgv: ImageView? = null

            init {
                // Scales the item layout before the views are looked up.
                AutoUtils.autoSize(itemView)
                tv_name = itemView.findViewById(R.id.tv_name)
                tv_time = itemView.findViewById(R.id.tv_time)
                tv_content = itemView.findViewById(R.id.tv_content)
                imgv_head = itemView.findViewById(R.id.imgv_head)
                imgv = itemView.findViewById(R.id.imgv)

            }
        }
    }
}
