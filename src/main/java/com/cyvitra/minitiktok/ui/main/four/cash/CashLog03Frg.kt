/*
 * Loads a paged list of records through Home, decrypts each successful response and shows the rows
 * in a one-column RecyclerView. Pull-to-refresh sets page to 1 and load-more raises it before
 * calling requestData2. The reply arrives in onComplete or onExceptionType, which act only on type
 * withdraw/list. They merge rows into list, which the inner adapter reads directly, and step page
 * back on failure so the next load-more asks for the same page again.
 */
package com.cyvitra.minitiktok.ui.main.four.cash

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.by.MyRefreshAndLoadListen
import com.by.MySmoothRefreshLayout
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.syvaro.common.utils.AESCBCCrypt
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.zhy.autolayout.utils.AutoUtils

import kotlinx.android.synthetic.main.frg_cashlog01.*

import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

/**
 * 提币记录
 */
class CashLog03Frg : BaseFrg() {

    /**
     * Request helper; this fragment passes itself in as the object that receives the results.
     */
    var home = Home()
    var adapter: GoldRecyclerAdapter? = null
    /**
     * 1-based page of the request in flight; onComplete uses it to choose between replacing and
     * appending rows.
     */
    var page = 1
    /**
     * Rows shown by the adapter, each a map of string fields such as bank_name, created_at, money
     * and status; only onComplete changes it.
     */
    var list = ArrayList<Map<String, String>>()

    override fun getLayoutId(): Int {

        return R.layout.frg_cashlog01
    }

    override fun initView() {
    }

    /**
     * Shows the full-screen loading tip first; used for the first load and as the reload action of
     * the error view.
     */
    override fun requestData() {
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getWithdrawLog(page, this)
    }

    /**
     * Same request without the loading tip, so the rows stay visible during pull-to-refresh and
     * load-more.
     */
    fun requestData2() {
        home.getWithdrawLog(page, this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set up here because recyclerView and swipeRefreshLayout are synthetic lookups that need
        // the inflated view.
        adapter = GoldRecyclerAdapter(requireActivity())
        // A span count of 1 lays the rows out as a single column.
        recyclerView.layoutManager = GridLayoutManager(activity, 1)
        recyclerView.adapter = adapter
        swipeRefreshLayout.setEnableLoadmore(true)
        swipeRefreshLayout.setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
            override fun refreshStart() {
                page = 1
                requestData2()
            }

            override fun loadMoreStart() {
                // Raised before the request; the failure paths lower it again, so a failed page 3
                // leaves page at 2.
                page = page + 1
                requestData2()
            }
        })
        loading.setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                requestData()
            }
        })
    }

    override fun onComplete(
        params: RequestParams?,
        result: String?,
        type: String?
    ) {
        super.onComplete(params, result, type)
        // Any other request type is handled only by the base class.
        if (type == "withdraw/list") {
            LogUtil.e("onComplete fans/lists var2=$result")
            // Both are finished whichever gesture started the request, so no spinner is left
            // running.
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            // The response is read as a flat object whose data field is an AES-CBC string; its
            // plain text is parsed into a list of maps.
            val map: Map<String, String> = JSONUtils.parseKeyAndValueToMap(result)
            if (map["code"] == "200") {
                val str = AESCBCCrypt.aesDecrypt(map["data"])
                LogUtil.e("onComplete album/lists str=$str")
                val l = JSONUtils.parseKeyAndValueToMapList(str)
                // Page 1 replaces the rows and later pages append, so page 2 with 10 rows after 20
                // gives 30.
                if (page == 1) {
                    list.clear()
                    list.addAll(l)
                } else {
                    list.addAll(l)
                }
                // The empty view appears only for an empty first page, over the cleared list. An
                // empty later page leaves the rows as they are.
                if (page == 1 && l.size == 0) {
                    loading.setLoadingTip(XLoadTip.LoadStatus.empty)
                    adapter?.notifyDataSetChanged()
                } else if (l.size > 0) {
                    adapter?.notifyDataSetChanged()
                }
            } else {
                // A failed later page keeps the rows already shown and steps the page back.
                if (page == 1) {
                    loading.setLoadingTip(XLoadTip.LoadStatus.error)
                }
                if (page > 1) page--
            }
        }
    }

    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        if (type == "withdraw/list") {
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            // The error view is shown only when nothing is on screen; otherwise the tip is cleared
            // and the old rows remain.
            if (page == 1 && list.size == 0) {
                loading.setLoadingTip(XLoadTip.LoadStatus.error)
            } else {
                loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            }
            // A failed load-more for page 4 returns page to 3, so the next pull-up requests 4
            // again.
            if (page > 1) page--
        }
    }

    /**
     * Inner class so it reads the fragment's list and getStrings directly; the item count always
     * equals list.size.
     */
    inner class GoldRecyclerAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {

            val itemView: View = inflater.inflate(
                R.layout.item_cash_log_03,
                parent, false
            )
            return fGoldViewHolder(
                itemView
            )
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            if (holder is fGoldViewHolder) {
                // An empty or missing bank_name selects one label and any other value selects the
                // other.
                if (TextUtils.isEmpty(list[position]["bank_name"])) {
                    holder.tv_name?.text = getStrings(R.string.home_57)
                } else {
                    holder.tv_name?.text = getStrings(R.string.home_56)
                }
                holder.tv_time?.text = list[position]["created_at"]

                // money is shown as the server string with a minus and currency sign in front and
                // no number formatting.
                holder.tv_num?.text = "-¥" + (list[position]["money"])
                // Only the status values 0, 1 and 2 set a label.
                when (list[position]["status"]) {
                    "0" -> {
                        holder.tv_status?.text = getStrings(R.string.home_224)
                    }
                    "1" -> {
                        holder.tv_status?.text = getStrings(R.string.home_222)
                    }
                    "2" -> {
                        holder.tv_status?.text = getStrings(R.string.home_223)
                    }
                }


            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tv_name: TextView? = null
            var tv_time: TextView? = null
            var tv_num: TextView? = null
            var tv_status: TextView? = null

            init {
                // Dimensions are scaled before the child views are looked up.
                AutoUtils.autoSize(itemView)
                tv_name = itemView.findViewById(R.id.tv_name)
                tv_time = itemView.findViewById(R.id.tv_time)
                tv_num = itemView.findViewById(R.id.tv_num)
                tv_status = itemView.findViewById(R.id.tv_status)
            }

        }
    }

}
