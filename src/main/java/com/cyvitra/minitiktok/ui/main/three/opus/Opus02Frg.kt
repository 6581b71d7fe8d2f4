/*
 * Shows a paged three-column grid of rows fetched with Home.getCooperLists, plus an edit mode for
 * picking rows and deleting them with Home.deleteVideos. Both requests report back to onComplete
 * or onExceptionType, keyed by the request type. list_check and list_check_data hold one "0"/"1"
 * flag per row of list, and list_check_s holds the picked ids. A successful list response rebuilds
 * the rows, clears every selection and leaves edit mode. Deleting runs a confirm dialog, then the
 * delete request, then a reload from page 1.
 */
package com.cyvitra.minitiktok.ui.main.three.opus

import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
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
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.zhy.autolayout.utils.AutoUtils

import java.io.File

import kotlinx.android.synthetic.main.frg_opus02.*

import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class Opus02Frg : BaseFrg() {

    var adapter: GoldRecyclerAdapter? = null
    /**
     * Page number sent with each list request; onComplete replaces the rows when it is 1 and
     * appends when it is higher.
     */
    var page = 1
    var isEdit = false
    var isAllCheck = false
    var home= Home()
    /**
     * Passed unchanged as the first argument of every getCooperLists call. It is not the type
     * compared in onComplete, whose parameter of the same name shadows it.
     */
    var type: String = "2"
    override fun getLayoutId(): Int {
        return R.layout.frg_opus02
    }
    /**
     * Row maps parsed from the response; the adapter reads their "id", "cover" and "check" keys.
     */
    var list: ArrayList<Map<String, String>> = arrayListOf()
    /**
     * Per-row flag, "1" when that row shows its check area; onBindViewHolder indexes it by
     * position, so it must have exactly list.size entries.
     */
    var list_check: ArrayList<String> = arrayListOf()
    /**
     * Per-row flag, "1" when the row is selected; kept the same length as list for the same
     * reason.
     */
    var list_check_data: ArrayList<String> = arrayListOf()
    /**
     * Ids of the selected rows in the order they were picked, joined for the delete request; its
     * size drives the count label.
     */
    var list_check_s: ArrayList<String> = arrayListOf()
    override fun requestData() {
        // Resets to the first page and shows the full-screen loading tip; requestData2 skips the
        // tip because pull-to-refresh shows its own progress.
        page = 1
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getCooperLists(type, page, this)
    }
    override fun initView() {

    }

    fun requestData2() {
        home.getCooperLists(type, page, this)
    }

    fun clickEdit() {
        // With no rows, edit mode cannot be entered.
        if (list.isNullOrEmpty()) {

        } else {
            isEdit = !isEdit
            if (isEdit) {
                relay_bottom.visibility = View.VISIBLE
            } else {
                relay_bottom.visibility = View.GONE
            }

            // Clears the three selection lists and then refills both flag lists with one entry per
            // row, so their lengths match list again before the adapter redraws.
            list_check.clear()
            list_check_data.clear()
            list_check_s.clear()
            isAllCheck = false
            imgv_all_check.visibility = View.GONE
            tv_num.text =
                "${getStrings(R.string.home_279)} ${list_check_s.size} ${getStrings(R.string.home_280)}"
            list.forEach {
                if (isEdit) {
                    list_check.add("1")
                } else {
                    list_check.add("0")
                }
                list_check_data.add("0")
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = GoldRecyclerAdapter(requireActivity())
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        recyclerView.adapter = adapter

        swipeRefreshLayout.setEnableLoadmore(true)
        swipeRefreshLayout.setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
            override fun refreshStart() {
                page = 1
                requestData2()
            }

            // page is advanced before the request, so the response handler sees page > 1 and
            // appends; a failed request takes it back.
            override fun loadMoreStart() {
                page++
                requestData2()
            }

        })

        // Retrying from the error or empty tip restarts from page 1.
        loading.setLoadingTipXReloadCallback {
            requestData()
        }

        relay_02.setOnClickListener {
            // Toggles select-all. For 3 rows, turning it on gives list_check_data ["1","1","1"]
            // and all 3 ids, so setSelectNum sees 3 == 3 and keeps the all-selected state.
            isAllCheck = !isAllCheck
            list_check_data.clear()
            list_check_s.clear()
            list.forEach { map ->
                if (isAllCheck) {
                    list_check_data.add("1")
                    list_check_s.add(map["id"]!!)
                } else {
                    list_check_data.add("0")
                }
            }
            setSelectNum()
            adapter?.notifyDataSetChanged()
        }

        tv_up.setOnClickListener {
            // The confirm dialog opens only when at least one id is picked.
            if (list_check_s.size == 0) {
                ToastUtils.showShort(getStrings(R.string.home_269))
            } else {
                showBuilder()
            }

        }


    }
    fun showBuilder(){
        val customView = View.inflate(activity, R.layout.dlg_01, null)
        val tv_no = customView.findViewById<TextView>(R.id.tv_no)
        val tv_ok = customView.findViewById<TextView>(R.id.tv_ok)
        // setCancelable(false) below means back and outside taps do nothing, so only tv_no or
        // tv_ok closes the dialog.
        val dialog = Dialog(requireActivity(), R.style.dialog)
        tv_no.setOnClickListener {
            dialog.cancel()
        }
        tv_ok.setOnClickListener {
            dialog.cancel()
            val buffer = StringBuffer()
            // Joins the picked ids with commas; ids "12" and "15" become "12,15".
            for (i in 0 until list_check_s.size) {
                if (i != 0) buffer.append(",")
                buffer.append(list_check_s[i])
            }
            // The progress dialog stays up until the delete fails, a request throws, or the
            // following list reload completes.
            startProgressDialog()
            home.deleteVideos(buffer.toString(),this)
        }
        dialog.setContentView(customView)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Works out the all-selected state from the counts instead of trusting isAllCheck. When every
     * row is picked it uses the home_167 label and shows imgv_all_check; otherwise it uses the
     * home_279 label.
     */
    fun setSelectNum() {
        if (list_check_s.size == list.size) {
            tv_num.text =
                "${getStrings(R.string.home_167)} ${list_check_s.size} ${getStrings(R.string.home_280)}"
            imgv_all_check.visibility = View.VISIBLE
            isAllCheck = true
        } else {
            tv_num.text =
                "${getStrings(R.string.home_279)} ${list_check_s.size} ${getStrings(R.string.home_280)}"
            imgv_all_check.visibility = View.GONE
            isAllCheck = false
        }
    }

    inner class GoldRecyclerAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.item_opus02, parent, false)
            return fGoldViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                // Glide downloads the cover to a file instead of decoding it. The file is read
                // through AESFileCrypt.decryptData and only the returned bytes are decoded into
                // the bitmap.
                val target: CustomViewTarget<ImageView, File> = object : CustomViewTarget<ImageView, File>(holder.imgv!!) {
                    override fun onResourceReady(
                        resource: File,
                        transition: Transition<in File>?
                    ) {

                        val bytes = AESFileCrypt.decryptData(resource)
                        val bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.size);
                        view.setImageBitmap(bitmap)

                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        view.setImageDrawable(errorDrawable)
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {}
                }
                // A failed load passes ic_logo to onLoadFailed above, which shows it.
                Glide.with(activity!!).asFile().load(list[position]["cover"]).error(R.drawable.ic_logo).into(target)


                // The row's "check" value picks a label: "0" shows tv_name, "2" shows tv_name2 and
                // "1" hides both.
                when (list[position]["check"]) {
                    "0" -> {
                        holder.tv_name?.visibility = View.VISIBLE
                        holder.tv_name2?.visibility = View.GONE
                    }
                    "1" -> {
                        holder.tv_name?.visibility = View.GONE
                        holder.tv_name2?.visibility = View.GONE
                    }
                    "2" -> {
                        holder.tv_name2?.visibility = View.VISIBLE
                        holder.tv_name?.visibility = View.GONE
                    }
                }

                if (list_check[position] == "1") {
                    holder.relay_check?.visibility = View.VISIBLE
                } else {
                    holder.relay_check?.visibility = View.GONE
                }
                if (list_check_data[position] == "1") {
                    holder.imgv_check?.visibility = View.VISIBLE
                } else {
                    holder.imgv_check?.visibility = View.GONE
                }

                // Tapping toggles the row between selected and not. The id is removed by value or
                // appended, the label is refreshed, and only this row is redrawn.
                holder.relay_check?.setOnClickListener {
                    if (list_check_data[position] == "1") {
                        list_check_data[position] = "0"
                        list[position]["id"]?.let { id ->
                            list_check_s.remove(id)
                        }
                    } else {
                        list_check_data[position] = "1"
                        list_check_s.add(list[position]["id"]!!)
                    }
                    setSelectNum()
                    notifyItemChanged(position)
                }

            }
        }

        override fun getItemCount(): Int = list.size

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * Kotlin runs initializers and init blocks in source order. The lookup block below
             * must stay after the "= null" property initializers, or those would reset the found
             * views.
             */
            init {
                AutoUtils.autoSize(itemView)
            }

            var imgv: ImageView? = null
            var tv_name: TextView? = null
            var tv_name2: TextView? = null
            var imgv_check: ImageView? = null
            var relay_check: RelativeLayout? = null

            init {
                imgv = itemView.findViewById(R.id.imgv)
                tv_name = itemView.findViewById(R.id.tv_name)
                tv_name2 = itemView.findViewById(R.id.tv_name2)
                imgv_check = itemView.findViewById(R.id.imgv_check)
                relay_check = itemView.findViewById(R.id.relay_check)
            }
        }
    }
    override fun onComplete(params: RequestParams?, response: String?, type: String?) {
        super.onComplete(params, response, type)
        // Here type is the request key passed back by the callback; it shadows the field.
        if(type=="video/delete"){

            val map = JSONUtils.parseKeyAndValueToMap(response)
            if (map["code"] == "200") {

                // On a successful delete the list is reloaded from page 1; that reload's response
                // is what stops the progress dialog started in showBuilder.
                page = 1
                requestData2()

            } else {
                stopProgressDialog()
                ToastUtils.showShort(getStrings(R.string.home_281))
            }
        }
        if(type=="cooper/lists"){
            // Every list response, success or not, ends the progress dialog, both swipe animations
            // and the loading tip before the body is parsed.
            stopProgressDialog()
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            val map = JSONUtils.parseKeyAndValueToMap(response)
            LogUtil.e("onComplete=$response")
            if (map["code"] == "200") {

                //加密post数据处理
                val data = map["data"]
                val decrypted = AESCBCCrypt.aesDecrypt(data)
                LogUtil.e("onComplete2=$decrypted")

                (activity as OpusManageAty).set_all_uncheck_videos_num(
                    map["total"]!!
                )

                val list = JSONUtils.parseKeyAndValueToMapList(decrypted)

                if (page == 1) {
                    this@Opus02Frg.list.clear()
                    this@Opus02Frg.list.addAll(list)
                } else {
                    this@Opus02Frg.list.addAll(list)
                }

                // After any successful page, all selections are dropped and every row gets "0"
                // flags, keeping the lists aligned with the grown or replaced rows.
                list_check.clear()
                list_check_data.clear()
                list_check_s.clear()
                tv_num.text =
                    "${getStrings(R.string.home_279)} ${list_check_s.size} ${getStrings(R.string.home_280)}"
                this.list.forEach {
                    list_check.add("0")
                    list_check_data.add("0")
                }

                // Empty state is shown only when the first page itself came back empty, and the
                // adapter is told of the cleared rows; an empty later page keeps the existing rows.
                if (page == 1 && list.size == 0) {
                    loading.setLoadingTip(XLoadTip.LoadStatus.empty)
                }
                adapter?.notifyDataSetChanged()

                // A reload always leaves edit mode, hiding the bottom bar and the all-selected
                // mark.
                isEdit = false
                relay_bottom.visibility = View.GONE
                isAllCheck = false
                imgv_all_check.visibility = View.GONE

                // Replaces the selection count set above with the number of rows now held.
                tv_num.text =
                    "${getStrings(R.string.home_167)} ${this.list.size} ${getStrings(R.string.home_280)}"

            } else {
                // A failed first page shows the error tip. A failed later page steps page back, so
                // the next load-more asks for the same page again.
                if (page == 1) {
                    loading.setLoadingTip(XLoadTip.LoadStatus.error)
                }
                if (page > 1) page--
            }
        }
    }

    override fun onExceptionType(e: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(e, params, type)
        // Stops the progress dialog for any failed request, so a failed delete also clears it.
        stopProgressDialog()


        if(type=="cooper/lists") {
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            // The error tip appears only when nothing has loaded yet; otherwise the rows already
            // shown stay visible.
            if (page == 1 && list.isNullOrEmpty()) {
                loading.setLoadingTip(XLoadTip.LoadStatus.error)
            } else {
                loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            }
            if (page > 1) page--
        }
    }
}
