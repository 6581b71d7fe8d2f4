/*
 * Shows the paid-videos tab of the works manager and is the base of Opus04Frg, which overrides
 * load, delete, setCount, name and open. requestData shows the loading tip and calls load. A list
 * reply replaces list, sends the total to OpusManageAty and leaves edit mode. tv_up sends the
 * checked ids to delete, and a successful delete reloads the list.
 */
package com.cyvitra.minitiktok.ui.main.three.opus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.three.createvideo.EditVideoAty
import com.syvaro.common.utils.AESCBCCrypt
import com.zhy.autolayout.utils.AutoUtils
import org.xutils.http.RequestParams

/**
 * Tab 3, my paid videos, in a 3-column grid; a tap opens EditVideoAty. clickEdit toggles edit mode,
 * where a tap checks a row and tv_up deletes the checked ones. Opus04Frg does the same for albums.
 */
open class Opus03Frg : BaseFrg() {
    var home = Home()
    /**
     * Rows read by "id", "cover" and the field that name returns.
     */
    var list = ArrayList<Map<String, String>>()
    /**
     * Ids of the rows checked in edit mode; each toggle of edit mode clears them.
     */
    var list_check = ArrayList<String>()
    var isEdit = false
    /**
     * Set by the first list reply, so only later resumes reload.
     */
    var loaded = false
    /**
     * Made at construction. It reads list, isEdit and list_check from this fragment.
     */
    val adapter = GoldRecyclerAdapter()

    override fun getLayoutId(): Int = R.layout.frg_opus03

    open fun load() = home.getCooperLists("3", 1, this)

    open fun delete(ids: String) = home.deleteVideos(ids, this)

    /**
     * The host must be OpusManageAty, or the cast throws.
     */
    open fun setCount(total: String) = (activity as OpusManageAty).set_all_unfree_videos_num(total)

    open fun name(row: Map<String, String>) = row["title"]

    open fun open(row: Map<String, String>) = startActivity(EditVideoAty::class.java, Bundle().apply { putString("id", row["id"]) })

    /**
     * Only valid once rootView exists.
     */
    private fun loading() = rootView!!.findViewById<XLoadTip>(R.id.loading)

    override fun initView() {
        val recyclerView = rootView!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        recyclerView.adapter = adapter
        loading().setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() = requestData()
        })
        rootView!!.findViewById<View>(R.id.tv_up).setOnClickListener {
            if (list_check.size == 0) {
                ToastUtils.showShort(getStrings(R.string.home_269))
                return@setOnClickListener
            }
            startProgressDialog()
            // For example, ids "7" and "9" are sent as "7,9".
            delete(list_check.joinToString(","))
        }
    }

    override fun requestData() {
        loading().setLoadingTip(XLoadTip.LoadStatus.loading)
        load()
    }

    /** Back from an edit screen: show what changed. */
    override fun onResume() {
        super.onResume()
        // Calls load, not requestData: no loading tip, and the old rows stay until the reply.
        if (loaded) load()
    }

    fun clickEdit() {
        isEdit = !isEdit
        list_check.clear()
        // tv_up is shown only in edit mode.
        rootView!!.findViewById<View>(R.id.tv_up).visibility = if (isEdit) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
    }

    override fun onComplete(params: RequestParams?, results: String?, type: String?) {
        val map = JSONUtils.parseKeyAndValueToMap(results)
        // Both list types come here, so Opus04Frg's "album/lists" reply takes the same path.
        if (type == "cooper/lists" || type == "album/lists") {
            loaded = true
            if (map["code"] == "200") {
                list.clear()
                list.addAll(JSONUtils.parseKeyAndValueToMapList(AESCBCCrypt.aesDecrypt(map["data"])))
                // The reply must carry "total", or the !! throws.
                setCount(map["total"]!!)
                loading().setLoadingTip(if (list.size == 0) XLoadTip.LoadStatus.empty else XLoadTip.LoadStatus.finish)
                // Setting true and then toggling leaves edit mode off, clears the checks, hides
                // tv_up and rebinds every row.
                isEdit = true
                clickEdit()
            } else {
                loading().setLoadingTip(XLoadTip.LoadStatus.error)
            }
        }
        if (type == "video/delete" || type == "album/delete") {
            stopProgressDialog()
            // After a delete, the reload gives a new list and ends edit mode.
            if (map["code"] == "200") requestData() else ToastUtils.showShort(getStrings(R.string.home_281))
        }
    }

    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
        stopProgressDialog()
        // A failed list request shows the error tip; any other failure, such as a delete, shows a
        // toast.
        if (type == "cooper/lists" || type == "album/lists") loading().setLoadingTip(XLoadTip.LoadStatus.error)
        else ToastUtils.showShort(getStrings(R.string.home_281))
    }

    inner class GoldRecyclerAdapter : RecyclerView.Adapter<GoldRecyclerAdapter.fGoldViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            fGoldViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_opus03, parent, false))

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: fGoldViewHolder, position: Int) {
            val row = list[position]
            ImageLoader.loadImageAes(activity, row["cover"], holder.imgv)
            holder.tv_name.text = name(row)
            holder.imgv_check.visibility = if (isEdit) View.VISIBLE else View.GONE
            holder.imgv_check.setImageResource(if (list_check.contains(row["id"])) R.drawable.icx_9 else R.drawable.icx_10)
            holder.itemView.setOnClickListener {
                // Outside edit mode, a tap opens the row.
                if (!isEdit) return@setOnClickListener open(row)
                // remove returns false when the id is absent, so the same tap adds it; this
                // toggles the check.
                if (!list_check.remove(row["id"]!!)) list_check.add(row["id"]!!)
                notifyItemChanged(position)
            }
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                AutoUtils.autoSize(itemView)
            }
            val imgv: ImageView = itemView.findViewById(R.id.imgv)
            val tv_name: TextView = itemView.findViewById(R.id.tv_name)
            val imgv_check: ImageView = itemView.findViewById(R.id.imgv_check)
        }
    }
}
