/*
 * Shows the purchasable VIP plans as a banner carousel, with the selected plan's price,
 * struck-through original price and a three-column grid of its rights. The plan list comes from
 * home.getPurchaseList, and its reply arrives in onComplete under type "purchase/list", where the
 * payload is AES-decrypted and the first plan is shown. Swiping the banner updates index_check,
 * the price fields and list_vip_des. The pay button then opens a PayDialog with that plan's
 * payment methods. The chosen method is sent through lar.purchaseOrder, and the decrypted
 * "user/purchase" reply gives a link that is opened in a browser.
 */
package com.cyvitra.minitiktok.ui.main.four

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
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
import com.by.MyRefreshAndLoadListen
import com.by.MySmoothRefreshLayout
import com.by.net.JSONUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.SystemUtils
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.dg.PayDialog
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.interfaces.RemoteApi
import com.cyvitra.minitiktok.ui.main.four.cash.CashLogAty
import com.cyvitra.onlyleague.R
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener
import com.youth.banner.Banner as YBanner
import com.zhy.autolayout.utils.AutoUtils

import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

/**
 * Fixes the banner's generic types, so each findViewById<Banner> lookup returns a banner of plan
 * maps driven by ImageAdapter.
 */
private typealias Banner = YBanner<Map<String, String>, ImageAdapter>

class VipRechargeAty: BaseAty() {

    // Created once in onCreate; later code refreshes it with notifyDataSetChanged instead of
    // replacing it.
    var mAdapter: GoldRecyclerAdapter? = null
    // Rights of the currently selected plan. The field is reassigned rather than mutated whenever
    // the selection changes.
    var list_vip_des = ArrayList<Map<String, String>>()

    // Declared inner so that every bind and count reads the activity's current list_vip_des.
    // Swapping that field and calling notifyDataSetChanged is therefore enough to redraw the grid.
    inner class GoldRecyclerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = inflater.inflate(com.cnapp221201.cn221201.R.layout.item_vip, parent, false)
            return fGoldViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is fGoldViewHolder) {
                if (holder.tv_name != null) {
                    // Each rights entry shows its "remark" value as the label.
                    holder.tv_name!!.setText(list_vip_des.get(position)["remark"])
                }
                // Scales the base size 200 to the screen width and passes the result as both of
                // loadImageAes's size arguments, so the cover is drawn square.
                var radius_size = AutoUtils.getPercentWidthSizeBigger(200)
                ImageLoader.loadImageAes(list_vip_des.get(position).get("cover"), holder.imgv, radius_size, radius_size, null, 1)
            }
        }

        override fun getItemCount(): Int {
            return list_vip_des.size
        }

        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tv_name: TextView? = null
            var imgv: ImageView? = null

            init {
                AutoUtils.autoSize(itemView)
                tv_name = itemView.findViewById<TextView>(com.cnapp221201.cn221201.R.id.tv_name)
                imgv = itemView.findViewById<ImageView>(com.cnapp221201.cn221201.R.id.imgv)
            }
        }

        init {
            inflater = LayoutInflater.from(context)
        }
    }

    var home = Home()
    var lar = RemoteApi()
    // Index into list_vip of the selected plan; it stays -1 until a plan list has been loaded.
    var index_check = -1
    var list_vip = ArrayList<Map<String, String>>()

    // Created on the first pay click and reused afterwards. onRestart and showSysBuilder check it
    // for null before touching it.
    var dgPayDgFrg: PayDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusColor("#0F0F11")
        initTopview(findViewById<View>(R.id.relay_top_bg) as RelativeLayout, "#0F0F11")
        // Each header view is null-checked, so a layout without tv_title or tv_right is skipped
        // instead of crashing.
        if (findViewById<View?>(R.id.tv_title) != null) (findViewById<View?>(R.id.tv_title) as TextView).text = getStrings(com.cnapp221201.cn221201.R.string.home_186)
        if (findViewById<View?>(R.id.tv_right) != null) (findViewById<View?>(R.id.tv_right) as TextView).text = getStrings(com.cnapp221201.cn221201.R.string.home_225)
        if (findViewById<View?>(R.id.tv_title) != null) (findViewById<View?>(R.id.tv_title) as TextView).setTextColor(Color.parseColor("#ffffff"))
        if (findViewById<View?>(R.id.tv_right) != null) (findViewById<View?>(R.id.tv_right) as TextView).visibility = View.VISIBLE
        if (findViewById<View?>(R.id.tv_right) != null) (findViewById<View?>(R.id.tv_right) as TextView).setTextColor(Color.parseColor("#aaffffff"))
        mAdapter = GoldRecyclerAdapter(this)
        // Lays out the rights grid three items per row, scrolling vertically.
        var layoutManager: GridLayoutManager? = GridLayoutManager(this, 3).also {
            it.orientation = GridLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requestData()
        // After a failed or empty load, the tip's reload action repeats the initial request,
        // spinner included.
        findViewById<XLoadTip>(R.id.loading).setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                requestData()
            }

        })
        (findViewById<View>(R.id.tv_orgin_price) as TextView).getPaint().flags = Paint.STRIKE_THRU_TEXT_FLAG
        (findViewById<View>(R.id.tv_orgin_price) as TextView).getPaint().isAntiAlias = true
        // Pull-to-refresh is on and load-more is off, which is why loadMoreStart below does
        // nothing.
        if (findViewById<View>(R.id.swipeRefreshLayout) != null) (findViewById<View>(R.id.swipeRefreshLayout) as MySmoothRefreshLayout).setEnableRefresh(true)
        if (findViewById<View>(R.id.swipeRefreshLayout) != null) (findViewById<View>(R.id.swipeRefreshLayout) as MySmoothRefreshLayout).setEnableLoadmore(false)
        if (findViewById<View>(R.id.swipeRefreshLayout) != null) (findViewById<View>(R.id.swipeRefreshLayout) as MySmoothRefreshLayout).setIsPinContentView(true)
        (findViewById<View>(R.id.swipeRefreshLayout) as MySmoothRefreshLayout).setMyRefreshAndLoadListen(object : MyRefreshAndLoadListen {
            override fun refreshStart() {
                // A pull refresh requests the list directly, without switching the XLoadTip to its
                // loading state.
                home.getPurchaseList(this@VipRechargeAty)
            }

            override fun loadMoreStart() {}
        })
        findViewById<Banner>(R.id.banner1).setIndicator(CircleIndicator(this))
        // Both gallery-effect sizes are scaled to the screen width, like the grid image size.
        findViewById<Banner>(R.id.banner1).setBannerGalleryEffect(AutoUtils.getPercentWidthSizeBigger(100), AutoUtils.getPercentWidthSizeBigger(35))
        findViewById<Banner>(R.id.banner1).addBannerLifecycleObserver(this)
        findViewById<Banner>(R.id.banner1).isAutoLoop(false)
        findViewById<Banner>(R.id.banner1).addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Here the page position is used directly as the list_vip index, whereas onComplete
            // subtracts one from currentItem.
            override fun onPageSelected(position: Int) {
                index_check = position
                // Each plan carries its rights as a nested "vip_rights" value, which is parsed
                // again on every selection.
                list_vip_des = JSONUtils.parseKeyAndValueToMapList(list_vip.get(position).get("vip_rights"))
                if (mAdapter != null) mAdapter?.notifyDataSetChanged()
                (findViewById<View>(R.id.tv_price) as TextView).text = list_vip.get(position).get("price")
                (findViewById<View>(R.id.tv_orgin_price) as TextView).text = list_vip.get(position).get("original_price")
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    // Shows the loading state before requesting, so the result handlers in onComplete or
    // onExceptionType must replace it.
    fun requestData() {
        findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getPurchaseList(this)
    }

    // Dispatches by the clicked view's id: back, pay, or the wallet log in the header.
    fun mainClick(v: View) {
        when (v.id) {
            com.cnapp221201.cn221201.R.id.relay_back -> finish()
            com.cnapp221201.cn221201.R.id.tv_pay -> {
                // The listener reads index_check when the payment is confirmed, so the order is
                // placed for whichever plan is selected at that moment.
                if (dgPayDgFrg == null) {
                    dgPayDgFrg = PayDialog(this@VipRechargeAty)
                    dgPayDgFrg?.setPayListen(object : PayDialog.PayListen {
                        override fun toPay(payment_id: String) {
                            startProgressDialog()
                            lar.purchaseOrder("", list_vip.get(index_check)["id"]!!, payment_id, this@VipRechargeAty)
                        }
                    })
                }
                // The payment methods come from the selected plan's "payment" value. The dialog is
                // shown first and then filled with them and the plan map.
                var list_pay = JSONUtils.parseKeyAndValueToMapList(list_vip.get(index_check).get("payment"))
                dgPayDgFrg?.show()
                dgPayDgFrg?.setData(list_pay, true, list_vip.get(index_check))
            }
            com.cnapp221201.cn221201.R.id.tv_right -> {
                // Opens CashLogAty with the extra type set to "wallet".
                var intent = Intent(this@VipRechargeAty, CashLogAty::class.java)
                intent.putExtra("type", "wallet")
                startActivity(intent)
            }
        }
    }

    // When the activity returns to the foreground while the pay dialog is still open, the dialog
    // is swapped for a notice whose OK button reloads the plans.
    override fun onRestart() {
        super.onRestart()
        if (dgPayDgFrg == null) return
        if (dgPayDgFrg?.isShowing == true) showSysBuilder(getStrings(com.cnapp221201.cn221201.R.string.home_235))
    }

    // Dismisses the pay dialog before showing the notice. The notice is not cancelable, so only
    // its OK button closes it.
    fun showSysBuilder(content: String) {
        if (dgPayDgFrg != null) dgPayDgFrg?.dismiss()
        val inflater = LayoutInflater.from(this)
        val v = inflater.inflate(com.cnapp221201.cn221201.R.layout.dlg_05, null)
        val out = v.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_ok) as TextView
        (v.findViewById<View>(com.cnapp221201.cn221201.R.id.update_description) as TextView).text = content
        val updateDialog = Dialog(this, com.cnapp221201.cn221201.R.style.dialog)
        out.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                updateDialog.cancel()
                // Starting the refresh calls refreshStart, which requests the plan list again
                // through home.getPurchaseList.
                findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).startRefresh()
            }
        })
        updateDialog.setContentView(v)
        updateDialog.setCancelable(false)
        updateDialog.show()
    }

    // Both request types end any refresh and stop the progress dialog before branching on the type
    // string.
    override fun onComplete(params: RequestParams?, response: String?, type: String?) {
        super.onComplete(params, response, type)
        (findViewById<View>(R.id.swipeRefreshLayout) as MySmoothRefreshLayout).finishLoadmore()
        (findViewById<View>(R.id.swipeRefreshLayout) as MySmoothRefreshLayout).finishRefreshing()
        stopProgressDialog()
        if (type.equals("purchase/list")) {
            stopProgressDialog()
            // The outer reply holds "code" and an encrypted "data" string. After decryption,
            // "data" is parsed again and the plans are read from its "vip_list".
            var map = JSONUtils.parseKeyAndValueToMap(response)
            if (map["code"]?.equals("200") == true) {
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)
                var str_data = AESCBCCrypt.aesDecrypt(map["data"])
                LogUtil.e("purchase==" + str_data)
                map = JSONUtils.parseKeyAndValueToMap(str_data)
                list_vip = JSONUtils.parseKeyAndValueToMapList(map["vip_list"])
                // The adapter is set even for an empty list, so old plans are cleared before the
                // empty state appears.
                var imageGalleryAdapter = ImageAdapter(list_vip)
                (findViewById<View>(R.id.banner1) as Banner).setAdapter(imageGalleryAdapter)
                // With no plans there is nothing to select: the empty state is shown instead.
                if (list_vip.size == 0) {
                    findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.empty)
                    return
                }
                // Treats currentItem as one-based. For example, a currentItem of 1 selects
                // list_vip[0], whose price, original price and rights fill the screen.
                index_check = (findViewById<View>(R.id.banner1) as Banner).currentItem - 1
                (findViewById<View>(R.id.tv_price) as TextView).text = list_vip.get((findViewById<View>(R.id.banner1) as Banner).currentItem - 1).get("price")
                (findViewById<View>(R.id.tv_orgin_price) as TextView).text = list_vip.get((findViewById<View>(R.id.banner1) as Banner).currentItem - 1).get("original_price")
                list_vip_des = JSONUtils.parseKeyAndValueToMapList(list_vip.get((findViewById<View>(R.id.banner1) as Banner).currentItem - 1).get("vip_rights"))
                if (mAdapter != null) mAdapter?.notifyDataSetChanged()
            } else {
                // Any code other than "200" is shown as the empty state, not the error state.
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.empty)
            }
        }
        // A successful order reply is decrypted like the plan list, and its "link" is opened in a
        // browser. A failed one shows the server's "message" as a toast.
        if (type.equals("user/purchase")) {
            var map = JSONUtils.parseKeyAndValueToMap(response)
            if (map["code"]?.equals("200") == true) {
                var map_pay = JSONUtils.parseKeyAndValueToMap(AESCBCCrypt.aesDecrypt(map["data"]))
                SystemUtils.openBrowser(this, map_pay["link"])
            } else ToastUtils.showShort(map["message"])
        }
    }

    // On a network failure, the list request shows the error state, which can be retried through
    // the reload callback. The order request shows a toast instead.
    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        (findViewById<View>(R.id.swipeRefreshLayout) as MySmoothRefreshLayout).finishLoadmore()
        (findViewById<View>(R.id.swipeRefreshLayout) as MySmoothRefreshLayout).finishRefreshing()
        stopProgressDialog()
        if (type.equals("purchase/list")) findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
        if (type.equals("user/purchase")) ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_207))
    }

    // Supplies the layout that BaseAty inflates, which contains every view this activity looks up.
    override fun getLayoutId(): Int {
        return com.cnapp221201.cn221201.R.layout.aty_vip_recharge
    }


}
