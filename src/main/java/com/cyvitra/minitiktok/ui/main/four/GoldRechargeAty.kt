/*
 * Runs a coin recharge screen. It fetches the purchase list, shows the coin and diamond balances
 * and a three-column grid of coin packages, and opens a payment dialog when a package is tapped.
 * Every network reply comes back through onComplete or onExceptionType, which branch on the task
 * type "purchase/list" or "user/purchase". On a successful list reply, the encrypted "data" field
 * is decrypted, parsed and stored in `list`, which the inner adapter reads. If the screen restarts
 * while the pay dialog is still showing, the dialog is replaced by a notice whose OK button starts
 * a refresh.
 */
package com.cyvitra.minitiktok.ui.main.four

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.by.MyRefreshAndLoadListen
import com.by.MySmoothRefreshLayout
import com.by.net.JSONUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.SystemUtils
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.dg.PayDialog
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.interfaces.RemoteApi
import com.cyvitra.minitiktok.ui.main.four.cash.CashAty
import com.cyvitra.minitiktok.ui.main.four.cash.CashLogAty
import com.cyvitra.onlyleague.R
import com.zhy.autolayout.utils.AutoUtils

import org.xutils.http.RequestParams

class GoldRechargeAty : BaseAty() {

    /**
     * Holds the id of the package tapped most recently. The pay listener reads this field when
     * payment starts, so the order always uses the latest tap.
     */
    var coin_id = ""
    var home = Home()
    var adapter: GoldRecyclerAdapter? = null
    /**
     * Created on the first tap and reused after that. While it is non-null, onRestart checks
     * whether it is still showing.
     */
    var dgPayDgFrg: PayDialog? = null
    /**
     * Replaced as a whole, not changed in place, on each successful list reply. The adapter reads
     * this field through the outer instance, so reassigning it and calling notifyDataSetChanged is
     * enough.
     */
    var list = ArrayList<Map<String, String>>()
    var lar = RemoteApi()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initTopview(findViewById<RelativeLayout>(R.id.relay_top_bg), "#00000000")
        //标题栏设置
        findViewById<TextView>(R.id.tv_title)?.text =
            getStrings(com.cnapp221201.cn221201.R.string.home_127)
        findViewById<TextView>(R.id.tv_right)?.text =
            getStrings(com.cnapp221201.cn221201.R.string.home_225)

        findViewById<TextView>(R.id.tv_right)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title)?.setTextColor(Color.parseColor("#ffffff"))
        findViewById<TextView>(R.id.tv_right)?.setTextColor(Color.parseColor("#aaffffff"))


        //列表
        adapter = GoldRecyclerAdapter(this)
        // Three spans per row in a vertical grid, so six packages fill two rows.
        val manager = GridLayoutManager(this, 3)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter


        requestData()


        //点击重新加载
        findViewById<XLoadTip>(R.id.loading).setLoadingTipXReloadCallback(object :
            XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                requestData()
            }
        })

        // Only pull-to-refresh is enabled, because the whole list arrives in one request and there
        // is nothing more to load.
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout)?.setEnableRefresh(true)
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout)?.setEnableLoadmore(false)
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout)?.setIsPinContentView(true)

        //刷新   加载监听
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).setMyRefreshAndLoadListen(object :
            MyRefreshAndLoadListen {
            //刷新回调
            override fun refreshStart() {
                // Refresh calls getPurchaseList directly and skips the loading tip set by
                // requestData, so the current grid stays visible. onComplete or onExceptionType
                // ends the refresh animation.
                home.getPurchaseList(this@GoldRechargeAty)
            }

            //加载更多回调
            override fun loadMoreStart() {
            }
        })


    }

    /**
     * Used for the first load and by the error tip's reload callback. It shows the loading state
     * before sending the list request.
     */
    fun requestData() {
        findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getPurchaseList(this)
    }


    /**
     * Branches on the clicked view's id. relay_tixian and tv_right both open CashLogAty and differ
     * only in the "type" extra, "shouyi" versus "wallet".
     */
    fun mainClick(v: View) {
        when (v.id) {
            com.cnapp221201.cn221201.R.id.relay_back -> {
                finish()
            }
            com.cnapp221201.cn221201.R.id.imgv_vip -> {
                startActivity(VipRechargeAty::class.java)
            }
            com.cnapp221201.cn221201.R.id.relay_shouyi -> {
                startActivity(CashAty::class.java)//收益提现
            }
            com.cnapp221201.cn221201.R.id.relay_tixian -> {
                val intent = Intent(this, CashLogAty::class.java)
                intent.putExtra("type", "shouyi")
                startActivity(intent)
            }
            com.cnapp221201.cn221201.R.id.tv_right -> {
                val intent = Intent(this, CashLogAty::class.java)
                intent.putExtra("type", "wallet")
                startActivity(intent)
            }
        }
    }


    /**
     * Runs when the activity comes back after being stopped, for example after the browser opened
     * by a successful order. A pay dialog that is still showing is swapped for a notice.
     */
    override fun onRestart() {
        super.onRestart()
        if (dgPayDgFrg == null) {
            return
        }

        if (dgPayDgFrg!!.isShowing) {
            showSysBuilder(getStrings(com.cnapp221201.cn221201.R.string.home_235))
        }
    }

    /**
     * Dismisses the pay dialog first so that only the notice remains. The notice cannot be
     * cancelled, so it closes only through OK, and OK asks the refresh layout to refresh so the
     * list and balances can be requested again.
     */
    fun showSysBuilder(content: String) {
        dgPayDgFrg?.dismiss()
        val context = this
        val inflater = View.inflate(context, com.cnapp221201.cn221201.R.layout.dlg_05, null)
        val ok = inflater.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_ok) as TextView

        val describe = inflater.findViewById<View>(com.cnapp221201.cn221201.R.id.update_description) as TextView
        describe.text = content

        val dialogUpdate = Dialog(context, com.cnapp221201.cn221201.R.style.dialog)
        ok.setOnClickListener {
            dialogUpdate.cancel()
            findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).startRefresh()//刷新
        }
        dialogUpdate.setContentView(inflater)
        dialogUpdate.setCancelable(false)
        dialogUpdate.show()
    }


    /**
     * Stops the refresh indicators and the progress dialog for every task type before branching,
     * so none is left spinning whichever request finished.
     */
    override fun onComplete(params: RequestParams?, result: String?, taskType: String?) {
        super.onComplete(params, result, taskType)
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()

        stopProgressDialog()
        if (taskType == "purchase/list") {
            stopProgressDialog()

            // The outer reply is plain JSON. Its "data" value is an AES-encrypted string that must
            // be decrypted before it is parsed again.
            val hashMap = JSONUtils.parseKeyAndValueToMap(result)
            //为200时有数据
            if (hashMap["code"] == "200") {
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.finish)

                val hashMapData =
                    JSONUtils.parseKeyAndValueToMap(AESCBCCrypt.aesDecrypt(hashMap["data"]))


                findViewById<TextView>(R.id.tv_gold_num).text = hashMapData["coins"]
                findViewById<TextView>(R.id.tv_zuan_num).text = hashMapData["diamonds"]


                // "coin_list" is itself a JSON string, parsed into maps. The adapter reads the
                // keys "coins", "price", "intro", "id" and "payment" from each map.
                list = JSONUtils.parseKeyAndValueToMapList(hashMapData["coin_list"])
                adapter?.notifyDataSetChanged()

            } else {
                // Any code other than "200" shows the empty state. The balances and the previous
                // list are left untouched.
                findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.empty)
            }


        }

        if (taskType == "user/purchase") {
            val hashMap = JSONUtils.parseKeyAndValueToMap(result)
            if (hashMap["code"] == "200") {
                val hashMapData =
                    JSONUtils.parseKeyAndValueToMap(AESCBCCrypt.aesDecrypt(hashMap["data"]))
                // The payment page is opened outside the app. This is why onRestart later checks
                // the pay dialog.
                SystemUtils.openBrowser(this, hashMapData["link"]);

            } else {
                // On a failed order, the server's own "message" is shown.
                ToastUtils.showShort(hashMap["message"])
            }
        }


    }

    /**
     * Handles request failures. A failed list load shows the error tip, whose reload callback
     * calls requestData. A failed order shows a generic toast instead of a server message.
     */
    override fun onExceptionType(ex: Throwable?, params: RequestParams?, taskType: String?) {
        super.onExceptionType(ex, params, taskType)
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishLoadmore()
        findViewById<MySmoothRefreshLayout>(R.id.swipeRefreshLayout).finishRefreshing()
        stopProgressDialog()
        if (taskType == "purchase/list") {
            findViewById<XLoadTip>(R.id.loading).setLoadingTip(XLoadTip.LoadStatus.error)
        }
        if (taskType == "user/purchase") {
            ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_207));
        }
    }

    /**
     * Inner class, so it can read the activity's list, coin_id, dialog and lar fields directly.
     */
    inner class GoldRecyclerAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        //创建自己的holder，并在构造函数中使用AutoUtils
        inner class fGoldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tv_num: TextView? = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_num)
            var tv_num2: TextView? = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_num2)
            var tv_des: TextView? = itemView.findViewById(com.cnapp221201.cn221201.R.id.tv_des)
            init {
                //开启自动布局
                AutoUtils.autoSize(itemView)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return fGoldViewHolder(
                inflater.inflate(com.cnapp221201.cn221201.R.layout.item_gold,
                    parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            //为每个item的控件赋值
            if (holder is fGoldViewHolder){
                holder.tv_num?.text=list[position]["coins"]
                // The price is shown with a yuan sign in front, so a price of "6" shows as "¥6".
                holder.tv_num2?.text="¥"+list[position]["price"]
                holder.tv_des?.text=list[position]["intro"]

                holder.itemView.setOnClickListener {
                    // Each item must carry an "id". Without one, the non-null assertion throws
                    // when the item is tapped.
                    coin_id=list[position]["id"]!!
                    // The dialog and its listener are built only once. Later taps reuse them and
                    // change only coin_id and the dialog's data.
                    if (dgPayDgFrg == null) {
                        dgPayDgFrg = PayDialog(this@GoldRechargeAty)
                        dgPayDgFrg?.setPayListen(object : PayDialog.PayListen {
                            override fun toPay(payment_id: String) {
                                startProgressDialog()
                                lar.purchaseOrder(coin_id, "", payment_id, this@GoldRechargeAty)
                            }
                        })
                    }
                    //支付方式数据
                    val payList = JSONUtils.parseKeyAndValueToMapList(list[position]["payment"])

                    // The dialog is shown first, and the payment methods and the package map are
                    // handed over afterwards.
                    dgPayDgFrg?.show()
                    dgPayDgFrg?.setData(payList, false, list[position])
                }
            }
        }


        override fun getItemCount(): Int {
            return list.size
        }
    }

    override fun getLayoutId(): Int {
        return com.cnapp221201.cn221201.R.layout.aty_gold_recharge
    }

}
