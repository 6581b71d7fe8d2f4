/*
 * Shows a paged list of users for the account passed in the "to_user_id" extra, each row with a
 * follow toggle. onCreate starts the first request and connects pull-to-refresh, load-more and the
 * retry callback to the two request methods. Replies arrive in onComplete, keyed by a type string.
 * "atten/list" replies are decrypted with AESCBCCrypt and merged into list. Replies whose type
 * starts with "attention" update only the row saved in atten_index. The inner adapter reads the
 * same list and index, so page, list and atten_index are state shared by all callbacks.
 */
package com.cyvitra.minitiktok.ui.main.four

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.by.MyRefreshAndLoadListen
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.AESFileCrypt
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity
import com.zhy.autolayout.utils.AutoUtils
import java.io.File
import kotlinx.android.synthetic.main.aty_my_atten_list.*
import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

/**
 * 我的关注列表
 */
class MyAttenListAty : BaseAty() {

    var adapter: GoldRecyclerAdapter? = null
    /**
     * Page number of the request in flight. Load-more raises it before sending, and a failed reply
     * lowers it again.
     */
    var page = 1
    var home = Home()
    var list = ArrayList<Map<String, String>>()

    /**
     * -1 means no toggle is pending. A follow-icon tap sets it, and only a successful "attention"
     * reply reads it and resets it.
     */
    var atten_index: Int = -1 //要操作的下标
    var to_user_id: String = ""

    /**
     * Full reload from page 1 behind the loading overlay. It is used at start-up and on retry.
     */
    fun requestData() {
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        page = 1
        home.getFavoriteRelationList(1, to_user_id!!, this)
    }

    /**
     * Sends the current page without touching the overlay, because the swipe layout shows its own
     * indicator.
     */
    fun requestData2() {
        home.getFavoriteRelationList(page, to_user_id!!, this)
    }

    override fun getLayoutId(): Int {
        return R.layout.aty_my_atten_list
    }

    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back -> this@MyAttenListAty.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("to_user_id"))
            to_user_id = intent.getStringExtra("to_user_id").toString()

        requestData()

        initTopview(relay_top_bg, "#0F0F11")

        tv_title?.text = "关注"
        tv_title?.setTextColor(Color.parseColor("#ffffff"))

        adapter = GoldRecyclerAdapter(this)
        // With a span count of 1, the grid lays rows out as a single column.
        recyclerView.layoutManager = GridLayoutManager(this, 1)
        recyclerView.adapter = adapter

        swipeRefreshLayout.setEnableLoadmore(true)
        swipeRefreshLayout.setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
            override fun refreshStart() {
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

    override fun onComplete(params: RequestParams?, response: String?, type: String?) {
        super.onComplete(params, response, type)
        if (type.equals("atten/list")) {
            LogUtil.e("atten album/lists var2=$response")
            // Both indicators are stopped whichever gesture started the request, and the overlay
            // is cleared before it may switch to empty.
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            loading.setLoadingTip(XLoadTip.LoadStatus.finish)

            val parts = JSONUtils.parseKeyAndValueToMap(response)
            // The null-safe String?.equals gives false when "code" is missing, so that case takes
            // the failure branch.
            if (parts["code"].equals("200")) {
                val str = AESCBCCrypt.aesDecrypt(parts["data"])
                LogUtil.e("atten album/lists str=$str")
                val lists = JSONUtils.parseKeyAndValueToMapList(str)

                // Page 1 replaces the rows; any later page appends to them.
                if (page == 1) {
                    list.clear()
                }
                list.addAll(lists)
                // Only an empty first page shows the empty view. A later page with zero rows just
                // redraws the existing list.
                if (page == 1 && lists.size == 0) {
                    loading.setLoadingTip(XLoadTip.LoadStatus.empty)
                } else
                    adapter?.notifyDataSetChanged()

            } else {
                // A failed later page leaves the loaded rows visible and steps the page back, so the
                // next load-more asks for it again; only a failed first page shows the error view.
                if (page == 1) {
                    loading.setLoadingTip(XLoadTip.LoadStatus.error)
                }
                if (page > 1) page--
            }
        }

        if (type!!.startsWith("attention")) {
            stopProgressDialog()
            val parts = JSONUtils.parseKeyAndValueToMap(response)
            if (parts["code"].equals("200")) {

                // A reply with no pending row is ignored, so nothing is written at index -1.
                if (atten_index == -1) return

                val map_info = JSONUtils.parseKeyAndValueToMap(AESCBCCrypt.aesDecrypt(parts["data"]))

                // The row map is edited in place and put back. notifyItemChanged then rebinds only
                // that row, so the icon follows the new "is_follow" value. For example, status "1"
                // shows ica_3 and the "已关注" toast.
                val map = list.get(atten_index) as MutableMap<String, String>
                map["is_follow"] = map_info.get("status")!!
                list.set(atten_index, map)
                adapter?.notifyItemChanged(atten_index)
                if (map_info.get("status").equals("1")) {
                    ToastUtils.showShort("已关注")
                } else {
                    ToastUtils.showShort("取消关注")
                }
                atten_index = -1
            } else {
                ToastUtils.showShort(parts["message"])
            }
        }
    }


    /**
     * The progress dialog is stopped for every failed request type.
     */
    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        stopProgressDialog()
        if (type.equals("atten/list")) {
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            // The error view replaces the list only when nothing has been loaded yet. Otherwise
            // the rows stay on screen, and page is stepped back as in onComplete.
            if (page == 1 && list.size == 0) {
                loading.setLoadingTip(XLoadTip.LoadStatus.error)
            } else
                loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            if (page > 1) page--
        }
    }

    /**
     * Being inner, the adapter reads the activity's list directly, so getItemCount always matches
     * that list's current size.
     */
    inner class GoldRecyclerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_atten_list_my, parent, false)
            return fGoldViewHolder(view)
        }


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                // The avatar is fetched as a file and passed to AESFileCrypt to get bytes. Those
                // bytes are decoded into a bitmap for the row's head image.
                Glide.with(this@MyAttenListAty)
                        .asFile()
                        .load(list[position]["avatar"])
                        .error(R.drawable.ic_logo)
                        .into(object : CustomViewTarget<ImageView, File>(holder.imgv_head!!) {
                            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                val data = AESFileCrypt.decryptData(resource)//解密显示图片
                                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                                view.setImageBitmap(bitmap)
                            }

                            // A recycled row's earlier load is cancelled; a failed load shows the
                            // error image, not the previous row's avatar.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                view.setImageDrawable(errorDrawable)
                            }

                            // The bitmap is decoded here rather than taken from Glide, so a clear
                            // has nothing to release.
                            override fun onResourceCleared(placeholder: Drawable?) {}
                        })
                holder.tv_name?.text = list[position]["nick"]
                // The row's "code" value is shown as its ID. The same value is sent as "userId" on
                // click and passed to toggleAttention.
                holder.tv_id?.text = "ID: " + list[position]["code"]
                holder.tv_fen?.text = "粉丝: " + list[position]["fans"]

                if (list[position]["is_follow"].equals("1")) {
                    holder.imgv_is_atten?.setImageResource(R.drawable.ica_3)
                } else {
                    holder.imgv_is_atten?.setImageResource(R.drawable.icx_123)
                }


                holder.itemView.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("userId", list[position]["code"])
                    startActivity(UserCenterActivity::class.java, bundle)
                }

                // The tapped position is stored before the request, so the later "attention" reply
                // knows which row to update.
                holder.imgv_is_atten?.setOnClickListener {
                    atten_index = position
                    startProgressDialog()
                    home.toggleAttention(list[position]["code"]!!, this@MyAttenListAty)
                }

            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Each holder looks up its views once, after AutoUtils.autoSize has scaled the inflated
         * row.
         */
        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgv_head: ImageView? = null
            var tv_name: TextView? = null
            var tv_id: TextView? = null
            var tv_fen: TextView? = null
            var tv_num: TextView? = null
            var imgv_is_atten: ImageView? = null


            init {
                AutoUtils.autoSize(itemView)
                imgv_head = itemView.findViewById(R.id.imgv_head)
                tv_name = itemView.findViewById(R.id.tv_name)
                tv_id = itemView.findViewById(R.id.tv_id)
                tv_fen = itemView.findViewById(R.id.tv_fen)
                tv_num = itemView.findViewById(R.id.tv_num)
                imgv_is_atten = itemView.findViewById(R.id.imgv_is_atten)
            }
        }
    }


}
