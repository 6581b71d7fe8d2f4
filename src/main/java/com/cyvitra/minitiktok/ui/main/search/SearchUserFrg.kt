/*
 * Searches users by keyword and shows the results, page by page, in a single-column list; tapping
 * a row opens UserCenterActivity. The keyword comes in through initRefreshData or refreshData, and
 * requests go out through home.searchUsers with the current page, keyText and type. Replies tagged
 * "list/search" come back in onComplete or onExceptionType, which update list and the loading tip
 * and move page back on failure. The adapter reads list directly, and onActivityCreated must
 * create it before results can appear.
 */
package com.cyvitra.minitiktok.ui.main.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.by.MyRefreshAndLoadListen
import com.by.MySmoothRefreshLayout
import com.by.net.JSONUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.one.UserCenterActivity
import com.cyvitra.onlyleague.R
import com.zhy.autolayout.utils.AutoUtils

import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class SearchUserFrg : BaseFrg() {

    /**
     * Stays null until onActivityCreated, so the earlier ?. notify calls do nothing.
     */
    var adapter: GoldRecyclerAdapter? = null
    /**
     * One-based page number: load-more raises it before sending, and each failure handler lowers
     * it again.
     */
    var page = 1
    /**
     * Sent unchanged with every search, because nothing in this class reassigns it.
     */
    var type: String = "1"
    var keyText: String = ""
    var home = Home()
    /**
     * Holds the rows the adapter reads: page 1 replaces them and later pages append.
     */
    var list = ArrayList<Map<String, String>>()

    override fun getLayoutId() = com.cnapp221201.cn221201.R.layout.frg_search_user

    override fun initView() {

    }

    override fun requestData() {
        // The tip is set back to finish, empty or error once onComplete or onExceptionType runs.
        requireView().findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.loading)
        home.searchUsers(page,  keyText, type, this)
    }

    /**
     * Sends the same request as requestData but leaves the tip's state alone; the refresh layout
     * listeners use it.
     */
    fun requestData2() {
        home.searchUsers(page,  keyText, type, this)
    }

    override fun initRefreshData(data: Any?) {
        // Only stores the keyword and sends no request; a null or non-String value throws on the
        // cast.
        keyText = data as String
    }

    override fun refreshData(data: Any?) {
        // Same keyword with results already shown: nothing to reload
        if (keyText == data as String && list.size > 0) {
            return
        }
        keyText = data
        page = 1
        list.clear()
        // Notifying at once clears the old rows from the screen while the new search loads.
        adapter?.notifyDataSetChanged()
        requireView().findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.loading)
        home.searchUsers(page,  keyText, type, this)
    }


    override fun onComplete(requestParams: RequestParams?, result: String?, funTag: String?) {
        super.onComplete(requestParams, result, funTag)
        // Replies with any other tag only reach super.
        if (funTag == "list/search") {
            stopProgressDialog()
            // Both refresh and load-more are finished whichever of them started the request.
            requireView().findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()
            requireView().findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()
            requireView().findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            val mapStr = JSONUtils.parseKeyAndValueToMap(result)
            // Only code "200" counts as success; its "data" value is decrypted and then parsed
            // into a list of string maps.
            if (mapStr["code"] == "200") {
                var info = mapStr["data"]
                info = AESCBCCrypt.aesDecrypt(info)
                LogUtil.e("search=$info")
                val temp: List<Map<String, String>> = JSONUtils.parseKeyAndValueToMapList(info)
                // Example: page 2 brings 10 rows while list holds 20, so list grows to 30; page 1
                // would leave just those 10.
                if (page == 1) {
                    list.clear()
                    list.addAll(temp)
                } else {
                    list.addAll(temp)
                }
                // The empty tip shows only for a first page with no rows; an empty later page
                // leaves the list and the finish tip unchanged.
                if (page == 1 && temp.size == 0) {
                    requireView().findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.empty)
                }
                adapter?.notifyDataSetChanged()
            } else {
                if (page == 1) {
                    requireView().findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
                }
                // A failed later page is asked for again by the next load-more.
                if (page > 1) page--
            }
        }
    }

    override fun onExceptionType(error: Throwable?, requestParams: RequestParams?, funTag: String?) {
        super.onExceptionType(error, requestParams, funTag)
        // Unlike onComplete, this dismisses the progress dialog for every tag.
        stopProgressDialog()
        if (funTag == "list/search") {
            requireView().findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()
            requireView().findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()
            // The error tip only covers an empty first page; when rows are already shown, the tip
            // is set to finish so they stay visible.
            if (page == 1 && list.size == 0) {
                requireView().findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
            } else {
                requireView().findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            }
            // Example: a load-more for page 3 fails and page drops back to 2, so the next
            // load-more asks for page 3 again.
            if (page > 1) page--
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = GoldRecyclerAdapter(requireActivity())
        // A grid with one span lays out one row per user.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity, 1)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setEnableLoadmore(true)
        requireView().findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
            override fun refreshStart() {
                // The list is not cleared here; onComplete replaces it because page is 1.
                page = 1
                requestData2()
            }

            override fun loadMoreStart() {
                page++
                requestData2()
            }

        })
        requireView().findViewById<XLoadTip>(R.id.loading).setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                // Retries with the current page and keyword and shows the loading tip again.
                requestData()
            }
        })
    }

    /**
     * The adapter has no data of its own: it binds rows from the fragment's list, and its item
     * count is the list size.
     */
    inner class GoldRecyclerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater: LayoutInflater

        init {
            this.inflater = LayoutInflater.from(context)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflate = inflater.inflate(com.cnapp221201.cn221201.R.layout.item_search_user_frg, parent, false)
            return fGoldViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                // A missing key gives null, which the string templates below show as the text
                // "null".
                ImageLoader.loadImageAes(activity, list[position]["avatar"], holder.imgv_head)
                holder.tv_name?.text = list[position]["nick"]
                holder.tv_id?.text = "ID：${list[position]["code"]}"
                holder.tv_fen?.text = "${getStrings(com.cnapp221201.cn221201.R.string.home_161)}：${list[position]["fans"]}"
                holder.tv_sign?.text = list[position]["intro"]
                holder.tv_num?.text = "${list[position]["videos"]}${getStrings(com.cnapp221201.cn221201.R.string.home_46)}"

                holder.itemView.setOnClickListener {
                    val bundle = Bundle()
                    // The row's "code" value becomes the "userId" extra for UserCenterActivity.
                    bundle.putString("userId", list[position]["code"])
                    startActivity(UserCenterActivity::class.java, bundle)
                }
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Initializers run in declaration order: autoSize first, then the fields are set to null,
         * and then the second init block looks the views up.
         */
        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                AutoUtils.autoSize(itemView)
            }
            var imgv_head: ImageView? = null
            var tv_name: TextView? = null
            var tv_id: TextView? = null
            var tv_fen: TextView? = null
            var tv_sign: TextView? = null
            var tv_num: TextView? = null

            init {
                // The casts are to nullable types, so an id missing from the layout leaves the
                // field null, and the ?. calls in onBindViewHolder skip it.
                imgv_head = itemView.findViewById<View>(com.cnapp221201.cn221201.R.id.imgv_head) as ImageView?
                tv_name = itemView.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_name) as TextView?
                tv_id = itemView.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_id) as TextView?
                tv_fen = itemView.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_fen) as TextView?
                tv_sign = itemView.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_sign) as TextView?
                tv_num = itemView.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_num) as TextView?
            }
        }
    }

}
