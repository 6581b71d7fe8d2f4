/*
 * Shows a paged profit log in a refreshable single-column list. requestData and requestData2 ask
 * Home.getProfitLog for the current page and pass this fragment as the callback. Results come back
 * through onComplete and onExceptionType tagged "profit/list". One shared page counter and one
 * shared row list connect refresh, load-more and the adapter: refresh restarts at page 1,
 * load-more advances the page first, and a failed later page steps it back. Successful payloads
 * are decrypted and parsed into string maps, and the adapter binds these maps by key.
 */
package com.cyvitra.minitiktok.ui.main.four.cash

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.by.MyRefreshAndLoadListen
import com.by.MySmoothRefreshLayout
import com.by.net.JSONUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.onlyleague.R
import com.zhy.autolayout.utils.AutoUtils

import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class CashLog02Frg : BaseFrg() {

    /**
     * Page to request next, starting at 1; it is reset by refresh, raised by load-more, and
     * lowered again when a later page fails.
     */
    var page = 1
    var adapter: GoldRecyclerAdapter?=null
    var home = Home()
    /**
     * Accumulated rows from all loaded pages; the adapter reads this list in place rather than a
     * copy of it.
     */
    var list = arrayListOf<Map<String,String>>()

    override fun getLayoutId(): Int {
        return com.cnapp221201.cn221201.R.layout.frg_cashlog01;
    }

    override fun initView() {

    }

    /**
     * Sets the loading tip first; this is the path used by the reload callback after an error.
     */
    override fun requestData() {
        view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getProfitLog(page,this)
    }
    /**
     * Leaves the loading tip alone so that refresh and load-more do not cover rows already shown.
     */
    fun requestData2() {
        home.getProfitLog(page,this)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = GoldRecyclerAdapter(requireActivity())
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity,1)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter =adapter

        view!!.findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setEnableLoadmore(true)
        view!!.findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
            override fun refreshStart() {
                page=1
                requestData2()
            }

            // Advancing before the request means a failure must lower the page again, and both
            // result handlers do this when the page is above 1.
            override fun loadMoreStart() {
                page++
                requestData2()
            }
        })

        //加载重载
        view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            // Reloads the current page rather than page 1, through the path that shows the loading
            // tip.
            override fun reload() {
                requestData()
            }
        })

    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)

        // Results for other request types pass only through the base class and are ignored here.
        if (type == "profit/list") {
            LogUtil.e("onComplete fans/lists var2=$result")
            view!!.findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()
            view!!.findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()
            view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            val map = JSONUtils.parseKeyAndValueToMap(result)
            // A missing code compares as false, so it takes the failure branch.
            if (map["code"].equals("200")) {

                val str = AESCBCCrypt.aesDecrypt(map["data"])
                LogUtil.e("onComplete album/lists str=$str")
                val list2  = JSONUtils.parseKeyAndValueToMapList(str)
                // A refresh (page 1) discards old rows before adding the new ones; any other page
                // appends. Example: 10 rows are shown and page 2 returns 4, giving 14.
                if (page == 1) {
                    list.clear()
                    list.addAll(list2)
                } else {
                    list.addAll(list2)
                }

                // An empty first page shows the empty state and the cleared list. An empty later
                // page keeps the list as it was.
                if (page == 1 && list2.size == 0) {
                    view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.empty)
                    adapter?.notifyDataSetChanged()
                } else if (list2.size > 0) {
                    adapter?.notifyDataSetChanged()
                }
            } else {
                // A failure on a later page leaves the shown rows in place without an error tip,
                // and steps the page back so the next load-more asks for it again.
                if (page == 1) {
                    view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
                }
                if (page > 1) page--
            }
        }
    }

    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        if (type == "profit/list") {
            view!!.findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()
            view!!.findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()

            // Shows the error tip only on page 1 with no rows; when rows exist the tip is
            // finished, so they stay visible.
            if (page == 1&&list.size==0) {
                view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
            } else {
                view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            }
            if (page > 1) page--
        }
    }


    /**
     * Inner so it can bind straight from the fragment's list and call getStrings.
     */
    inner class GoldRecyclerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(com.cnapp221201.cn221201.R.layout.item_cash_log_02, parent, false)
            return fGoldViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                // The level value is joined with a localized suffix taken from string resources.
                holder.tv_name?.text = list.get(position)["agency_level"]+"${getStrings(com.cnapp221201.cn221201.R.string.home_221)}"
                holder.tv_time?.text = list.get(position)["created_at"]
                // The income is shown with a leading plus sign added as text, so the value itself
                // is not parsed or formatted.
                holder.tv_num?.text = "+"+list.get(position)["current_income"]


            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Applies AutoUtils sizing to the row, then caches the three text views that binding uses.
         */
        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var tv_name: TextView? = null
            var tv_time: TextView? = null
            var tv_num: TextView? = null
            init {
                AutoUtils.autoSize(itemView)
                tv_name = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_name)
                tv_time = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_time)
                tv_num = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_num)
            }
        }
    }
}
