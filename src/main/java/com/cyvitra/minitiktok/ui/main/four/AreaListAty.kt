/*
 * Lets the user pick a country calling code from a list that is loaded in two requests.
 * requestData shows the loading tip and asks for the site address. The reply of type "data" gives
 * area_url, and loadAreaJson fetches the list from it. The reply of type "area/json" replaces list
 * and refreshes the inner adapter, which reads that field on every bind. Any failure of either
 * step shows the error tip, and its reload starts again from the site address.
 */
package com.cyvitra.minitiktok.ui.main.four

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.by.net.JSONUtils
import com.syvaro.common.net.APIConstant
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.RemoteApi
import com.cyvitra.onlyleague.R

import org.xutils.http.RequestParams

/**
 * Country calling codes: the site address gives the list's url; a tapped row goes back as
 * `area_code` ("+" and the code) and `country_name`.
 */
class AreaListAty : BaseAty() {

    /**
     * The one RemoteApi used for both steps; each reply comes back to onComplete with a type
     * string that tells the steps apart.
     */
    var lar = RemoteApi()
    /**
     * Rows keyed "name" and "code". The field is replaced, not filled, so the adapter must read it
     * through the activity and not keep its own copy.
     */
    var list = ArrayList<Map<String, String>>()

    override fun getLayoutId(): Int {
        return com.cnapp221201.cn221201.R.layout.aty_area_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTopview(findViewById<RelativeLayout>(R.id.relay_top_bg), "#00000000")
        findViewById<TextView>(R.id.tv_title)?.text = getStrings(com.cnapp221201.cn221201.R.string.area_title)
        findViewById<TextView>(R.id.tv_title)?.setTextColor(Color.parseColor("#ffffff"))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = AreaAdapter(this)
        findViewById<XLoadTip>(R.id.loading).setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                // Reload repeats both steps, not only the list fetch.
                requestData()
            }
        })
        requestData()
    }

    fun requestData() {
        findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.loading)
        lar.getSiteAddress(this)
    }

    fun mainClick(v: View) {
        when (v.id) {
            com.cnapp221201.cn221201.R.id.relay_back -> finish()
        }
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)
        if (type == "data") {
            // This first reply only supplies the list's address. The rows come from the second
            // request, whose reply arrives with type "area/json".
            lar.loadAreaJson(JSONUtils.parseDataToMap(result)["area_url"] ?: "", APIConstant.BASE_URL, this)
        }
        if (type == "area/json") {
            list = JSONUtils.parseKeyAndValueToMapList(result)
            // The whole set is refreshed because list is now a different object of any size.
            findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
            // An empty reply shows the empty tip instead of a blank list.
            findViewById<XLoadTip>(R.id.loading).setLoadingTip(
                if (list.isEmpty()) XLoadTip.LoadStatus.empty else XLoadTip.LoadStatus.finish)
        }
    }

    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        // No check on type, so a failure at either step lands here.
        findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
    }

    /**
     * Inner class, so that list is the activity's current field each time it is read.
     */
    inner class AreaAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(inflater.inflate(com.cnapp221201.cn221201.R.layout.item_area, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = list[position]
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = item["name"]
            // The code is shown and returned with a "+" in front; for example, code "44" gives
            // "+44".
            holder.itemView.findViewById<TextView>(R.id.tv_num).text = "+" + item["code"]
            holder.itemView.setOnClickListener {
                val intent = Intent()
                intent.putExtra("area_code", "+" + item["code"])
                intent.putExtra("country_name", item["name"])
                // The result carries both extras, and finish hands it to the screen that started
                // this one.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }
}
