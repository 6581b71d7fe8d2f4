/*
 * Shows a paged recharge log in a refreshable single-column list. requestData and requestData2 ask
 * Home.getRechargeLog for the current page and pass this fragment as the callback. Results come
 * back through onComplete and onExceptionType tagged "recharge/list". The page counter and the row
 * list are shared by pull-to-refresh, load-more and the adapter: refresh resets the page to 1,
 * load-more advances it before asking, and a failed later page steps it back. The adapter reads
 * the fragment's list directly, so every change to it is followed by a dataset notification.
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

class CashLog01Frg : BaseFrg() {

    /**
     * One-based page number sent with each request; after a failed load-more it falls back to the
     * last page that loaded. Example: with pages 1 and 2 shown, load-more sets it to 3, and a
     * failure returns it to 2, so the next load-more asks for 3 again.
     */
    var page = 1
    var adapter: GoldRecyclerAdapter?=null
    var home = Home()
    /**
     * Rows from every page loaded so far, each a map of string fields read by key in
     * onBindViewHolder.
     */
    var list = arrayListOf<Map<String,String>>()

    override fun getLayoutId(): Int {
        return com.cnapp221201.cn221201.R.layout.frg_cashlog01
    }

    override fun initView() {

    }

    /**
     * Shows the loading tip before asking, so a reload after an error page also gives visible
     * progress.
     */
    override fun requestData() {
        view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getRechargeLog(page,this)
    }
    /**
     * Asks without touching the loading tip, so refresh and load-more keep the current rows on
     * screen while the refresh layout shows its own indicator.
     */
    fun requestData2() {
        home.getRechargeLog(page,this)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = GoldRecyclerAdapter(requireActivity())
        // A grid with a span count of 1 lays the rows out as a single column.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity,1)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter =adapter

        view!!.findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setEnableLoadmore(true)
        view!!.findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
            override fun refreshStart() {
                page=1
                requestData2()
            }

            // The page is advanced before the request so that the request asks for the next page;
            // both result handlers undo this on failure.
            override fun loadMoreStart() {
                page++
                requestData2()
            }
        })

        //加载重载
        view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            // Goes through requestData so the tip shows loading again; the page is left as it is,
            // which is 1 after a first-page error.
            override fun reload() {
                requestData()
            }
        })

    }


    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)

        // Only results tagged with this request's type are handled here; every result first passes
        // through the base class.
        if (type == "recharge/list") {
            LogUtil.e("onComplete fans/lists var2=$result")
            view!!.findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()
            view!!.findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()
            view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            val map = JSONUtils.parseKeyAndValueToMap(result)
            // The code is compared as a string; if the field is missing, the nullable equals is
            // false and the error branch runs.
            if (map["code"].equals("200")) {

                // The payload sits in the "data" field and must be decrypted before it can be
                // parsed into row maps.
                val str = AESCBCCrypt.aesDecrypt(map["data"])
                LogUtil.e("onComplete album/lists str=$str")
                val list2  = JSONUtils.parseKeyAndValueToMapList(str)
                // Page 1 replaces the rows and later pages append them. Example: page 1 gives 10
                // rows, so the list holds 10; page 2 gives 5, so it holds 15.
                if (page == 1) {
                    list.clear()
                    list.addAll(list2)
                } else {
                    list.addAll(list2)
                }

                // An empty first page shows the empty state and the cleared list. An empty later
                // page changes nothing and skips the refresh.
                if (page == 1 && list2.size == 0) {
                    view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.empty)
                    adapter?.notifyDataSetChanged()
                } else if (list2.size > 0) {
                    adapter?.notifyDataSetChanged()
                }
            } else {
                // A non-200 result on a later page keeps the rows already shown and shows no
                // error; the page steps back so the next load-more asks for it again.
                if (page == 1) {
                    view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
                }
                if (page > 1) page--
            }
        }
    }

    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        if (type == "recharge/list") {
            view!!.findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()
            view!!.findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()

            // The error tip is used only when nothing is shown yet. A failed refresh over existing
            // rows sets the tip to finish, so those rows stay visible.
            if (page == 1&&list.size==0) {
                view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
            } else {
                view!!.findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
            }
            if (page > 1) page--
        }
    }


    /**
     * An inner class, so it can read the fragment's list and getStrings without copying them.
     */
    inner class GoldRecyclerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(com.cnapp221201.cn221201.R.layout.item_cash_log_01, parent, false)
            return fGoldViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                // Each text is read by key from the row map; a key that is absent gives null.
                holder.tv_name?.text = list[position]["pay_gate_type"]
                holder.tv_time?.text = list[position]["created_at"]
                holder.tv_num?.text = "¥"+list[position]["real_amount"]
                // Only the status values "0", "1" and "2" set the status text; any other value
                // leaves it as it was.
                when(list[position]["status"]){
                    "0"->{
                        holder.tv_status?.text = getStrings(com.cnapp221201.cn221201.R.string.home_218)
                    }
                    "1"->{
                        holder.tv_status?.text = getStrings(com.cnapp221201.cn221201.R.string.home_219)
                    }
                    "2"->{
                        holder.tv_status?.text = getStrings(com.cnapp221201.cn221201.R.string.home_220)
                    }

                }


            }
        }

        /**
         * The count follows the shared list, so it is only correct after notifyDataSetChanged runs
         * for each change to the list.
         */
        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Resizes the row with AutoUtils before looking up its views; the view fields stay
         * nullable, and binding skips any that are missing.
         */
        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var tv_name: TextView? = null
            var tv_time: TextView? = null
            var tv_num: TextView? = null
            var tv_status: TextView? = null
            init {
                AutoUtils.autoSize(itemView)
                tv_name = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_name)
                tv_time = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_time)
                tv_num = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_num)
                tv_status = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_status)
            }
        }
    }
}
