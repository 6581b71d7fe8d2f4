/*
 * Shows the partner's works in a paged grid with three columns, and lets the user pick rows in an
 * edit mode and change the status of the picked videos in one request. requestData, requestData2
 * and the refresh and load-more listener all call home.getCooperLists with the current page.
 * Replies arrive in onComplete or onExceptionType and are told apart by the type strings
 * "cooper/lists" and "video/status". Four lists hold the state: list has the rows, list_check and
 * list_check_data hold a "1"/"0" flag for each row, and list_check_s holds the picked ids. The
 * adapter reads these lists by position, so the two flag lists are rebuilt every time list
 * changes.
 */
package com.cyvitra.minitiktok.ui.main.three.opus

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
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
import com.cyvitra.minitiktok.ui.main.three.createvideo.EditVideoAty
import com.zhy.autolayout.utils.AutoUtils

import java.io.File

import kotlinx.android.synthetic.main.frg_opus01.*

import org.xutils.http.RequestParams

class Opus01Frg : BaseFrg() {
    /**
     * Created in onActivityCreated and null until then, which is why every call on it uses ?.
     */
    var adapter: GoldRecyclerAdapter? = null
    /**
     * Set to true when every row is picked. The relay_02 click flips it, and setSelectNum sets it
     * again from the counts.
     */
    var isAllCheck = false
    /**
     * Flipped by clickEdit. While it is true, the bottom bar is shown and list_check marks each
     * row's check overlay as visible.
     */
    var isEdit = false
    /**
     * Pages start at 1. Load-more raises the number before the request, and a failed request
     * lowers it again.
     */
    var page = 1
    var home = Home()
    /**
     * Passed as the first argument to getCooperLists. The type parameter of onComplete and
     * onExceptionType hides this field inside those methods.
     */
    var type = "1"
    /**
     * Each row is a map of strings read by the keys "id", "cover" and "status".
     */
    var list: ArrayList<Map<String, String>> = ArrayList()
    /**
     * "1" at a position shows that row's check overlay.
     */
    var list_check: ArrayList<String> = ArrayList()
    /**
     * "1" at a position marks that row as picked.
     */
    var list_check_data: ArrayList<String> = ArrayList()
    /**
     * Holds the ids of the picked rows in the order they were picked. Its size is the number shown
     * in the counter text.
     */
    var list_check_s: ArrayList<String> = ArrayList()
    var isEable = true

    /**
     * Shows the loading tip before fetching. The error tip's reload callback also calls this
     * method.
     */
    override fun requestData() {
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getCooperLists(type, page, this)
    }

    /**
     * Fetches without changing the tip. Refresh, load-more and a successful status update use it.
     */
    fun requestData2() {
        home.getCooperLists(type, page, this)
    }

    /**
     * Does nothing when there are no rows. Otherwise it flips edit mode and clears any selection.
     */
    fun clickEdit() {
        if (list == null || list.size == 0) return
        isEdit = isEdit xor true
        if (isEdit) {
            relay_bottom.visibility = View.VISIBLE
        } else {
            relay_bottom.visibility = View.GONE
        }
        list_check.clear()
        list_check_data.clear()
        list_check_s.clear()
        isAllCheck = false
        imgv_all_check.visibility = View.GONE
        // The counter shows zero here because list_check_s was just cleared.
        tv_num.setText(getStrings(R.string.home_279) + " " + list_check_s.size + " " + getStrings(R.string.home_280))

        // Rebuilds both flag lists so they match list.size. For example, five rows in edit mode
        // give list_check five "1" entries and list_check_data five "0" entries.
        for (i in list.indices) {
            if (isEdit) {
                list_check.add("1")
            } else {
                list_check.add("0")
            }
            list_check_data.add("0")
        }
        adapter?.notifyDataSetChanged()
    }

    override fun initView() {}
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = GoldRecyclerAdapter(requireActivity())
        // The adapter reads the fragment's lists directly because it is an inner class.
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        recyclerView.adapter = adapter
        swipeRefreshLayout.setEnableLoadmore(true)
        swipeRefreshLayout.setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
            override fun refreshStart() { //刷新 刷新第一页数据
                // Resetting to page 1 makes onComplete replace the rows instead of appending to
                // them.
                page = 1
                requestData2()
            }

            override fun loadMoreStart() { //加载更多
                page++
                requestData2()
            }
        })
        loading.setLoadingTipXReloadCallback { requestData() }

        //上架
        tv_up.setOnClickListener {
            // With nothing picked, a toast is shown and no request is sent.
            if (list_check_s.size == 0) {
                ToastUtils.showShort(getStrings(R.string.home_269))
                return@setOnClickListener
            }
            startProgressDialog()
            // Selected ids are joined with commas, e.g. ids 12 and 15 give "12,15". The first
            // argument to updateVideoStatus is "1" here and "0" in the handler below.
            val stringBuffer = StringBuffer()
            for (i in list_check_s.indices) {
                if (i != 0) {
                    stringBuffer.append(",")
                }
                stringBuffer.append(list_check_s[i])
            }

            home.updateVideoStatus("1", stringBuffer.toString(), this)
        }

        //下架
        tv_down.setOnClickListener {
            if (list_check_s.size == 0) {
                ToastUtils.showShort(getStrings(R.string.home_269))
                return@setOnClickListener
            }
            // The dialog stays up until the reload's list reply or a failure stops it.
            startProgressDialog()
            val stringBuffer = StringBuffer()
            for (i in list_check_s.indices) {
                if (i != 0) {
                    stringBuffer.append(",")
                }
                stringBuffer.append(list_check_s[i])
            }

            home.updateVideoStatus("0", stringBuffer.toString(), this)
        }

        // Select-all toggle. Turning it on puts every row's id into list_check_s and sets every
        // flag to "1". Turning it off empties the ids and sets every flag to "0". list_check is
        // not touched, so the overlays keep their visibility.
        relay_02.setOnClickListener {
            isAllCheck = isAllCheck xor true
            list_check_data.clear()
            list_check_s.clear()
            for (item in list) {
                if (isAllCheck) {
                    list_check_data.add("1")
                    // The !! throws if a row has no "id".
                    list_check_s.add(item.get("id")!!)
                } else {
                    list_check_data.add("0")
                }
            }
            setSelectNum()
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Compares the number picked with the number of rows. For example, 3 of 3 picked uses the
     * home_167 text and sets isAllCheck, while 2 of 3 uses home_279. With zero rows and zero
     * picked, the first branch is taken.
     */
    fun setSelectNum() {
        if (list_check_s.size == list.size) {
            tv_num.setText(getStrings(R.string.home_167) + " " + list_check_s.size + " " + getStrings(R.string.home_280))
            isAllCheck = true
        } else {
            tv_num.setText(getStrings(R.string.home_279) + " " + list_check_s.size + " " + getStrings(R.string.home_280))
            isAllCheck = false
        }
        // The all-check image is visible whenever at least one row is picked.
        if (list_check_s.size > 0) {
            imgv_all_check.visibility = View.VISIBLE
        } else {
            imgv_all_check.visibility = View.GONE
        }
    }

    override fun onComplete(params: RequestParams?, response: String?, type: String?) {
        super.onComplete(params, response, type)
        // A status update reply ends the dialog only on failure. On success, the list reply that
        // follows stops it.
        if (type == "video/status") {
            val map = JSONUtils.parseKeyAndValueToMap(response)
            // On success the list is fetched again from page 1, which clears the selection in the
            // branch below.
            if (map["code"] == "200") {
                page = 1
                requestData2()
            } else {
                stopProgressDialog()
                ToastUtils.showShort(getStrings(R.string.home_281))
            }
        }
        if (type == "cooper/lists") { //合作方作品列表接口
            // Stops the dialog that a status update started, because a successful update ends in
            // this branch through the reload.
            stopProgressDialog()
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            val map = JSONUtils.parseKeyAndValueToMap(response)
            if (map["code"] == "200") {
                val data = map["data"]
                // The "data" field is decrypted with AES-CBC and parsed into a list of maps. The
                // next line casts the host activity and reads "total" with !!, so it throws when
                // the host is another activity or "total" is missing.
                val list1 = JSONUtils.parseKeyAndValueToMapList(AESCBCCrypt.aesDecrypt(data))
                (activity as OpusManageAty?)!!.set_all_videos_num(map["total"]!!)
                // Page 1 replaces the rows, and any later page appends to them.
                if (page == 1) {
                    list.clear()
                    list.addAll(list1)
                } else {
                    list.addAll(list1)
                }
                // Every successful list reply clears the selection and rebuilds both flag lists as
                // "0" for each row, so picks do not survive a load-more.
                list_check.clear()
                list_check_data.clear()
                list_check_s.clear()
                tv_num.setText(getStrings(R.string.home_279) + " " + list_check_s.size + " " + getStrings(R.string.home_280))
                for (item in list) {
                    list_check.add("0")
                    list_check_data.add("0")
                }
                // The empty tip is shown only for an empty first page, whose cleared rows the
                // adapter is told of. An empty later page leaves the loaded rows as they are.
                if (page == 1 && list1.size == 0) {
                    loading.setLoadingTip(XLoadTip.LoadStatus.empty)
                    adapter?.notifyDataSetChanged()
                } else {
                    // Handler() uses the calling thread's looper. The refresh is queued as a
                    // message there and runs after this callback returns.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            adapter?.notifyDataSetChanged()
                        }
                    }, 0)
                }
                // Edit mode always ends after a list reply, so the bottom bar and the all-check
                // image are hidden.
                isEdit = false
                relay_bottom.visibility = View.GONE

                isAllCheck = false
                imgv_all_check.visibility = View.GONE

            } else {
                // Only a failed first page shows the error tip. A failed later page moves back one
                // page, so the next load-more asks for the same page again. For example, page 3
                // fails, page becomes 2, and the next load-more asks for 3.
                if (page == 1) {
                    loading.setLoadingTip(XLoadTip.LoadStatus.error)
                }
                if (page > 1) page--
            }
        }
    }

    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        // The dialog is stopped for every request type.
        stopProgressDialog()
        if (type == "cooper/lists") { //合作方作品列表接口
            swipeRefreshLayout.finishRefreshing()
            swipeRefreshLayout.finishLoadmore()
            // The error tip replaces the grid only when the first page failed and no rows are
            // loaded. Otherwise the rows already shown stay visible.
            if (page == 1 && list.size == 0) {
                loading.setLoadingTip(XLoadTip.LoadStatus.error)
            } else {
                loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            }
            if (page > 1) page--
        }
        if (type == "video/status") {
            ToastUtils.showShort(getStrings(R.string.home_281))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frg_opus01
    }

    //适配器
    inner class GoldRecyclerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            return fGoldViewHolder(inflater.inflate(R.layout.item_opus01, viewGroup, false))
        }

        /**
         * Binds the cover, the status label, the overlay, the check mark and both click handlers
         * from the fragment's lists at this position.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                // Glide loads the cover as a raw File so this target can decode the bytes itself.
                // If the bytes cannot be decoded, decodeByteArray returns null and the image is
                // set to null.
                val target: CustomViewTarget<ImageView, File> = object : CustomViewTarget<ImageView, File>(holder.imgv!!) {
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        // The downloaded cover is encrypted; decrypt it before decoding
                        val bs: ByteArray = AESFileCrypt.decryptData(resource)
                        val bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)
                        view.setImageBitmap(bitmap)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // errorDrawable is the ic_logo set through error() below.
                        view.setImageDrawable(errorDrawable)
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {}
                }
                // The activity!! throws if the fragment is no longer attached.
                Glide.with(activity!!).asFile().load(list.get(position).get("cover")).error(R.drawable.ic_logo).into(target)
                // "1" shows home_282. Any other value, or a missing one, shows home_283.
                if (list.get(position).get("status") == "1") {
                    holder.tv_status?.text = getStrings(R.string.home_282)
                } else {
                    holder.tv_status?.text = getStrings(R.string.home_283)
                }
                if (list_check.get(position) == "1") {
                    holder.relay_check?.visibility = View.VISIBLE
                } else {
                    holder.relay_check?.visibility = View.GONE
                }
                if (list_check_data.get(position) == "1") {
                    holder.imgv_check?.visibility = View.VISIBLE
                } else {
                    holder.imgv_check?.visibility = View.GONE
                }
                // A tap flips this row's flag, adds or removes its id in list_check_s, updates the
                // counter and rebinds the row. For example, tapping a picked row with id "12" sets
                // its flag to "0" and removes "12".
                holder.relay_check?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (list_check_data.get(position) == "1") {
                            list_check_data[position] = "0"
                            list_check_s.remove(list.get(position).get("id"))
                        } else {
                            list_check_data[position] = "1"
                            list_check_s.add(list.get(position).get("id")!!)
                        }
                        setSelectNum()
                        notifyItemChanged(position)
                    }
                })
                // A tap on the cover opens EditVideoAty, passing the row's id under "id".
                holder.imgv?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val bundle = Bundle()
                        bundle.putString("id", list.get(position).get("id"))
                        startActivity(EditVideoAty::class.java, bundle)
                    }
                })
            }
        }

        /**
         * The count follows list, so list_check and list_check_data must be at least as long as
         * list for binding to succeed.
         */
        override fun getItemCount(): Int {
            return list.size
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgv: ImageView? = null
            var imgv_check: ImageView? = null
            var relay_check: RelativeLayout? = null
            var tv_status: TextView? = null

            init {
                // Runs AutoUtils.autoSize on the item view before its children are looked up. Each
                // cast below throws if the view is missing or is of another type.
                AutoUtils.autoSize(itemView)
                imgv = itemView.findViewById<View>(R.id.imgv) as ImageView
                imgv_check = itemView.findViewById<View>(R.id.imgv_check) as ImageView
                relay_check = itemView.findViewById<View>(R.id.relay_check) as RelativeLayout
                tv_status = itemView.findViewById<View>(R.id.tv_status) as TextView
            }
        }
    }
}
