/*
 * Shows a paged, pull-to-refresh list of user rows fetched through Home.getFansList, for the user
 * id given in the to_user_id extra when one is supplied. Each row can toggle a follow relation or
 * open that user's page. Requests are sent by requestData, requestData2 and the refresh layout
 * callbacks. Replies come back through onComplete or onExceptionType, keyed by the type strings
 * "fans/list" and "relation". Both handlers change the shared list, which the inner adapter reads
 * directly, and page must still hold the requested page number when its reply arrives.
 */
package com.cyvitra.minitiktok.ui.main.comment

import android.content.Context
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
import com.blankj.utilcode.util.ToastUtils
import com.by.MyRefreshAndLoadListen
import com.by.MySmoothRefreshLayout
import com.by.net.JSONUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity
import com.cyvitra.onlyleague.R
import com.zhy.autolayout.utils.AutoUtils
import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class FansListAty : BaseAty() {
    var adapter: GoldRecyclerAdapter? = null
    var home: Home = Home()
    var type = "fans"
    /**
     * One-based number of the page most recently requested; load-more raises it before sending and
     * failed replies lower it again.
     */
    var page = 1
    /**
     * Index of the row whose follow button was tapped while its relation reply is pending; -1
     * means no row is pending.
     */
    var indexCheck=-1
    /**
     * Rows as string maps; the adapter reads the keys nick, avatar, is_follow, code and fans from
     * each row.
     */
    var list = ArrayList<MutableMap<String, String>>()
    /**
     * Stays empty unless the intent carries to_user_id; it is sent with every list request, and
     * when it is non-empty every row's follow button is hidden.
     */
    var to_user_id=""

    /**
     * Full reload: shows the loading tip and restarts at page 1, used on first open and by the
     * tip's reload callback.
     */
    fun requestData(){
        findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.loading)
        page = 1
        home.getFansList(page,to_user_id,this)
    }

    /**
     * Sends the current page without touching the loading tip, because pull gestures show their
     * own indicator.
     */
    fun requestData2(){
        home.getFansList(page,to_user_id,this)
    }

    open fun mainClick(v: View) {
        when (v.id) {
            com.cnapp221201.cn221201.R.id.relay_back -> {
                finish()
            }
        }
    }

    override fun getLayoutId(): Int = com.cnapp221201.cn221201.R.layout.aty_fans_list
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent.hasExtra("to_user_id")){
            to_user_id=intent.getStringExtra("to_user_id").toString()
        }
        requestData()

        initTopview(findViewById<RelativeLayout>(R.id.relay_top_bg),"#00000000")
        findViewById<TextView>(R.id.tv_title)?.setText(getStrings(com.cnapp221201.cn221201.R.string.home_161))
        findViewById<TextView>(R.id.tv_title)?.setTextColor(Color.parseColor("#ffffff"))


        adapter = GoldRecyclerAdapter(this)
        // A span count of 1 lays rows out as a single column.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 1)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setEnableLoadmore(true)
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setEnableRefresh(true)
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
            override fun refreshStart() {
                page = 1
                requestData2()
            }

            override fun loadMoreStart() {
                // For example, if the request for page 3 fails, page returns to 2, so the next
                // pull asks for page 3 again.
                page++
                requestData2()
            }
        })

        findViewById<XLoadTip>(R.id.loading).setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                requestData()
            }
        })

    }

    override fun onComplete(params: RequestParams?, response: String?, type: String?) {
        super.onComplete(params, response, type)

        if (type == "fans/list") {
            LogUtil.e("onComplete fans/lists var2=" + response)
            // Both indicators are finished whichever gesture started the request, and the tip is
            // set to finish first so the branches below can replace it with empty or error.
            findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()
            findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()
            findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)

            // The reply code is compared as the string "200"; the data field is decrypted with
            // AESCBCCrypt and then parsed as a list of rows.
            var map = JSONUtils.parseKeyAndValueToMap(response)
            if (map.get("code") == "200") {
                var str = AESCBCCrypt.aesDecrypt(map.get("data"))
                LogUtil.e("onComplete album/lists str=" + str)
                var datas = JSONUtils.parseKeyAndValueToMapList(str)
                // Page 1 replaces the rows and later pages append them; a refresh after three
                // pages of 20 rows leaves 20 rows, not 80.
                if (page == 1) {
                    list.clear()
                    list.addAll(datas)
                } else {
                    list.addAll(datas)
                }


                // The empty state is shown only when the first page has no rows, and the cleared
                // rows are redrawn; an empty later page just rebinds the current list.
                if (page == 1 && datas.size == 0) {
                    findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.empty)
                }
                adapter?.notifyDataSetChanged()
            } else if (page == 1) {
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
            } else page--
        }

        // The message toast is shown whatever the code; only a 200 reply updates a row, using the
        // status field of the decrypted data.
        if (type == "relation") {
            stopProgressDialog()
            var map = JSONUtils.parseKeyAndValueToMap(response)
            ToastUtils.showShort(map.get("message"))
            if (map.get("code") == "200") {
                var str = AESCBCCrypt.aesDecrypt(map.get("data"))
                map = JSONUtils.parseKeyAndValueToMap(str)

                // With no pending row, the toast is the only effect.
                if (indexCheck==-1)return
                var newObj=list.get(indexCheck)

                // The row map is changed in place and gets the new status as its is_follow value;
                // the !! throws if the decrypted data has no status.
                newObj.put("is_follow",map.get("status")!!)
                list.set(indexCheck,newObj)
                // Only the tapped row is redrawn, and clearing indexCheck marks that no reply is
                // pending.
                adapter?.notifyItemChanged(indexCheck)
                indexCheck=-1
            }
        }
    }

    /**
     * On a failed request the error tip appears only when page 1 was requested and no rows are
     * loaded; otherwise the rows already shown stay visible.
     */
    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        if (type == "fans/list") {
            findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()
            findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()
            if (page == 1 && list.size == 0) {
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
            } else {
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            }
            if (page > 1) page--

        }

        // indexCheck is not cleared here; the next tap overwrites it.
        if (type == "relation") {
            stopProgressDialog()
            ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_207))
        }
    }

    /**
     * An inner class, so it binds straight from the activity's list; any change to that list needs
     * a notify call to show.
     */
    inner class GoldRecyclerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        override fun getItemCount(): Int {
            return list.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val rootView = inflater.inflate(com.cnapp221201.cn221201.R.layout.item_fans_list, parent, false)
            return fGoldViewHolder(rootView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            if (holder is fGoldViewHolder) {

                holder.tv_name?.setText(list.get(position)?.get("nick"))
                ImageLoader.loadImageAes(this@FansListAty,list.get(position)?.get("avatar"),holder.imgv_head)
                // An is_follow of "1" draws the followed style; any other value, or a missing key,
                // draws the "+" follow style.
                if (list.get(position)?.get("is_follow")=="1"){
                    holder.tv_atten?.setText(getStrings(com.cnapp221201.cn221201.R.string.home_208))
                    holder.tv_atten?.setTextColor(Color.parseColor("#ffffff"))
                    holder.tv_atten?.setBackgroundResource(com.cnapp221201.cn221201.R.drawable.shape_white23)
                }else {
                    holder.tv_atten?.setText("+" + getStrings(com.cnapp221201.cn221201.R.string.home_1))
                    holder.tv_atten?.setTextColor(Color.parseColor("#000000"))
                    holder.tv_atten?.setBackgroundResource(com.cnapp221201.cn221201.R.drawable.shape_white22)
                }
                holder.tv_id?.setText("ID: " + list.get(position)?.get("code"))
                holder.tv_fen?.setText("粉丝: " + list.get(position)?.get("fans"))

                // The follow button is hidden whenever another user's list is shown.
                if (!TextUtils.isEmpty(to_user_id)){
                    holder.tv_atten?.setVisibility(View.GONE)
                }else{
                    holder.tv_atten?.setVisibility(View.VISIBLE)
                }

                // A tap stores the row position, shows the progress dialog and sends
                // toggleRelation with the row's code; the "relation" branch of the handlers
                // receives the reply.
                holder.tv_atten?.setOnClickListener({
                    indexCheck=position
                    startProgressDialog()
                    home?.toggleRelation(list.get(position)?.get("code")!!,this@FansListAty)
                })

                // A row tap opens UserCenterActivity, passing the row's code as userId.
                holder.itemView.setOnClickListener({
                    val bundle = Bundle()
                    bundle.putString("userId", list.get(position)?.get("code"))
                    startActivity(UserCenterActivity::class.java, bundle)
                })
            }
        }

        /**
         * Views are looked up once per holder, after AutoUtils.autoSize has scaled the inflated
         * item.
         */
        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tv_name: TextView? = null
            var tv_id: TextView? = null
            var tv_fen: TextView? = null
            var tv_atten: TextView? = null
            var imgv_head: ImageView? = null

            init {
                AutoUtils.autoSize(itemView)
                tv_name = itemView.findViewById<TextView>(com.cnapp221201.cn221201.R.id.tv_name)
                tv_id = itemView.findViewById<TextView>(com.cnapp221201.cn221201.R.id.tv_id)
                tv_fen = itemView.findViewById<TextView>(com.cnapp221201.cn221201.R.id.tv_fen)
                tv_atten = itemView.findViewById<TextView>(com.cnapp221201.cn221201.R.id.tv_atten)
                imgv_head = itemView.findViewById<ImageView>(com.cnapp221201.cn221201.R.id.imgv_head)
            }
        }
    }
}
