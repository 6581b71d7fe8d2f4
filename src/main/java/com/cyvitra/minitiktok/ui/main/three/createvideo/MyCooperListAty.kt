/*
 * Shows a paged, single-choice list of albums from Home.getAlbumLists and hands the chosen album's
 * id and album_name back to the caller as the activity result. A request goes out for the current
 * page, and onComplete or onExceptionType handles the reply when its type is "album/lists". A
 * reply fills list, rebuilds listCheck to match it and refreshes the adapter. A tap in the adapter
 * changes cooperId, listCheck and indexChek, so list and listCheck must always hold the same
 * number of entries.
 */
package com.cyvitra.minitiktok.ui.main.three.createvideo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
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
import com.by.MySmoothRefreshLayout
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.AESFileCrypt
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.zhy.autolayout.utils.AutoUtils

import java.io.File

import kotlinx.android.synthetic.main.aty_my_cooper_list.*

import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class MyCooperListAty : BaseAty() {
    /**
     * Created in onCreate; the response handlers check for null before notifying it.
     */
    var adapter: GoldRecyclerAdapter? = null
    /**
     * One-based page sent with each request; handlers use it to choose between replacing and
     * appending rows, and to step back after a failed later page.
     */
    var page = 1
    var home = Home()
    /**
     * Rows as string maps; the keys read here are id, album_name, cover and set.
     */
    var list = ArrayList<Map<String, String>>()
    /**
     * One selection flag per row of list, at the same index; the adapter indexes both lists by
     * position.
     */
    var listCheck = ArrayList<Boolean>()
    /**
     * Nothing in this file assigns uid or keywords, so every request sends their initial values.
     */
    var uid = ""
    var keywords = ""
    /**
     * Id of the album to show as selected; taken from the "album_id" extra, replaced on each tap,
     * and matched against row ids after every response.
     */
    var cooperId = ""
    var cooperName = ""
    /**
     * Position of the selected row in list, or -1 when there is none; the confirm button refuses
     * to finish while it is -1.
     */
    var indexChek = -1
    /**
     * Used for the first load and for reload from the error state, so the full-screen loading tip
     * is shown.
     */
    fun requestData() {
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getAlbumLists(uid, page, keywords, this)
    }

    /**
     * Used by pull-to-refresh and load-more, which show their own indicators, so the loading tip
     * is left alone.
     */
    fun requestData2() {
        home.getAlbumLists(uid, page, keywords, this)
    }

    /**
     * Confirming needs a selection; the result carries the row at indexChek as "cooperId" and
     * "cooperName" with RESULT_OK, while back finishes without setting a result.
     */
    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back -> finish()
            R.id.tv_right -> {
                if (indexChek == -1) {
                    ToastUtils.showShort(getStrings(R.string.home_274))
                    return
                }
                val intent = Intent()
                intent.putExtra("cooperId", list[indexChek]["id"])
                intent.putExtra("cooperName", list[indexChek]["album_name"])
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun getLayoutId(): Int
        = R.layout.aty_my_cooper_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The selection is applied when the response is handled, so it uses whatever cooperId
        // holds at that time, including the extra read further down.
        requestData()
        initTopview(relay_top_bg, "#00000000")
        tv_title?.setText(getStrings(R.string.home_114))
        tv_right?.setText(getStrings(R.string.home_104))
        tv_title?.setTextColor(Color.parseColor("#ffffff"))
        tv_right?.setTextColor(Color.parseColor("#ffffff"))
        tv_right.visibility = View.VISIBLE
        adapter = GoldRecyclerAdapter(this)
        // A span count of 1 gives a single column.
        recyclerView.layoutManager = GridLayoutManager(this, 1)
        recyclerView.adapter = adapter
        //选中的合作
        if (intent.hasExtra("album_id")) cooperId = intent.getStringExtra("album_id").toString()
        //刷新与加载
        swipeRefreshLayout.setEnableLoadmore(true)
        // Refresh resets page to 1, so the next response replaces the rows; load-more advances
        // page, so it appends.
        swipeRefreshLayout.myRefreshAndLoadListen = object : MyRefreshAndLoadListen {
            override fun refreshStart() {                                        //刷新
                page = 1
                requestData2()
            }

            override fun loadMoreStart() {                                    //加载更多
                page++
                requestData2()
            }
        }
        // Retrying from the error state asks again for the current page with the loading tip
        // shown.
        loading.setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                requestData()
            }
        })
    }

    /**
     * Both refresh and load-more indicators are stopped whichever one started the request, and the
     * loading tip is cleared before the body is checked.
     */
    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)
        if (type == "album/lists") {
            LogUtil.e("onComplete $type var2=$result")
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            val map = JSONUtils.parseKeyAndValueToMap(result)
            // "data" is decrypted only when code is "200". Any other code shows the error state
            // only on page 1, and takes a later page back so the next load-more asks for it again.
            if (map["code"] == "200") {
                // The payload is decrypted with AESCBCCrypt and then parsed into a list of string
                // maps.
                val str = AESCBCCrypt.aesDecrypt(map["data"])
                LogUtil.e("onComplete $type str=$str")
                val l = JSONUtils.parseKeyAndValueToMapList(str)
                // For example, 10 rows on screen plus a page 2 of 10 gives 20 rows; a fresh page 1
                // of 10 gives 10.
                if (page == 1) {
                    list.clear()
                    list.addAll(l)
                } else {
                    list.addAll(l)
                }
                // The selection is rebuilt from cooperId on every response; a tap updates
                // cooperId, so the tapped row stays selected. Every row whose id matches is
                // flagged, and indexChek keeps the last one.
                indexChek = -1
                listCheck.clear()
                // Example: ids [a, b, a] with cooperId a give listCheck [true, false, true] and
                // indexChek 2.
                for (i in list.indices) {
                    if (list[i]["id"] == cooperId) {
                        listCheck.add(true)
                        indexChek = i
                    } else {
                        listCheck.add(false)
                    }
                }
                if (!TextUtils.isEmpty(cooperId)) {

                }
                // An empty first page shows the empty state and lets the adapter drop the cleared
                // rows before returning.
                if (page == 1) {                        //第一页
                    if (l.size == 0) {                    //没有数据
                        loading.setLoadingTip(XLoadTip.LoadStatus.empty)
                        if (adapter != null) adapter!!.notifyDataSetChanged()
                        return
                    }
                }
                // The whole listCheck was rebuilt, so every row is redrawn rather than only the
                // appended ones.
                if (adapter != null) adapter!!.notifyDataSetChanged()
            } else if (page == 1) loading.setLoadingTip(XLoadTip.LoadStatus.error) else page--
        }
    }

    /**
     * The error state appears only when page 1 fails with nothing on screen; otherwise the rows
     * already shown stay. A failed later page is stepped back, so page 3 failing leaves page 2 and
     * the next load-more asks for page 3 again.
     */
    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        if (type == "album/lists") {
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            if (page == 1 && list.size == 0) loading.setLoadingTip(XLoadTip.LoadStatus.error) else loading.setLoadingTip(
                XLoadTip.LoadStatus.finish
            )
            if (page > 1) page--
        }
    }

    /**
     * An inner class, so it reads and changes the activity's list, listCheck, indexChek and
     * cooperId directly.
     */
    inner class GoldRecyclerAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_my_cooper_list, parent, false)
            return fGoldViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                // the cover file is encrypted, so it is decrypted before decoding
                val target: CustomViewTarget<ImageView, File> = object : CustomViewTarget<ImageView, File>(holder.imgv!!) {
                    override fun onResourceReady(
                        resource: File,
                        transition: Transition<in File>?
                    ) {
                        val b = AESFileCrypt.decryptData(resource);
                        val myBitmap = BitmapFactory.decodeByteArray(b, 0, b.size)
                        view.setImageBitmap(myBitmap)
                    }

                    // Shows the drawable passed to error() below, the app logo.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        view.setImageDrawable(errorDrawable)
                    }

                    // Nothing is reset here, so the view keeps its current image until a new load
                    // sets one.
                    override fun onResourceCleared(placeholder: Drawable?) {}
                }
                Glide.with(this@MyCooperListAty)
                    .asFile().load(list[position]["cover"]).error(R.drawable.ic_logo)
                    .into(target)
                holder.tv_title?.setText(list[position]["album_name"])
                holder.tv_index?.setText(list[position]["set"])
                // icx_10 marks an unselected row and icx_9 the selected one.
                if (!listCheck[position]) {                        //没有选中
                    holder.imgv_check?.setImageResource(R.drawable.icx_10)
                } else {                                        //选中
                    holder.imgv_check?.setImageResource(R.drawable.icx_9)
                }
                // Clears the old flag, sets this row, stores its id in cooperId so later responses
                // keep it, and redraws both rows. Example: indexChek 2, tap row 5 gives
                // listCheck[2] false, listCheck[5] true, indexChek 5. Tapping the selected row
                // again leaves it selected.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (indexChek != -1) {
                            listCheck[indexChek] = false
                        }
                        listCheck[position] = true
                        cooperId = list[position]["id"].toString()
                        notifyItemChanged(position)
                        if (indexChek != -1) notifyItemChanged(indexChek)
                        indexChek = position
                    }
                })
            }
        }

        /**
         * listCheck is rebuilt to this same size on every successful response, so binding by
         * position stays within both lists.
         */
        override fun getItemCount(): Int {
            return list.size
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgv: ImageView? = itemView.findViewById<ImageView?>(R.id.imgv)
            /**
             * The title id comes from the common module's R, unlike the other three ids.
             */
            var tv_title: TextView? = itemView.findViewById<TextView?>(com.syvaro.common.R.id.tv_title)
            var tv_index: TextView? = itemView.findViewById<TextView?>(R.id.tv_index)
            var imgv_check: ImageView? = itemView.findViewById<ImageView?>(R.id.imgv_check)

            init {
                // Applies AutoUtils sizing to each row view once, when its holder is created.
                AutoUtils.autoSize(itemView)
            }
        }

        init {
            inflater = LayoutInflater.from(context)
        }
    }
}
