/*
 * Lets the user withdraw a balance: on creation it shows a loading tip and requests user info,
 * whose encrypted payload fills three balance labels, then collects withdrawal details and submits
 * them. Two independent selections shape the request: the source cards set type, and the tab bar
 * sets typeT, which only decides which input fields must be filled. Network results come back
 * through onComplete and onExceptionType, which tell the two requests apart by the strings
 * "user/info" and "user/withdraw". A submitted withdrawal shows a progress dialog, and both
 * callbacks dismiss it.
 */
package com.cyvitra.minitiktok.ui.main.four.cash

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ToastUtils
import com.by.net.JSONUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.google.android.material.tabs.TabLayout
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.base.XLoadTip
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.onlyleague.R

import kotlinx.android.synthetic.main.aty_cash.*

import org.xutils.common.util.LogUtil
import org.xutils.http.RequestParams

class CashAty : BaseAty(), TabLayout.OnTabSelectedListener {

    /**
     * Shared by requestData and the withdraw button; each call passes this activity as its last
     * argument.
     */
    var home = Home()

    /**
     * Withdrawal source sent as the first withdraw argument. It is "2" at start and after tapping
     * itemSourseOne, and "1" after tapping itemSourseTwo.
     */
    var type:String="2"

    /**
     * Payout method chosen by tab. "1" means position 0, where bank fields are required, and "2"
     * means position 1, where usdt fields are required.
     */
    var typeT:String="1"

    /**
     * Snapshots of the edit fields, refreshed on every btCash tap. All six are sent to withdraw
     * whichever tab is active, so the inactive method's values go along as typed, possibly empty.
     */
    var bank_name: String = ""

    var bank_no: String = ""

    var usdt_name: String = ""

    var usdt_address: String = ""

    var real_name: String = ""

    var withdraw_num: String = ""

    /**
     * Runs at startup and from the reload callback. The tip stays in loading state until
     * onComplete or onExceptionType changes it.
     */
    fun requestData() {
        loading.setLoadingTip(XLoadTip.LoadStatus.loading)
        home.getUserInfo(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.aty_cash;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "#00000000" is fully transparent, so the top bar shows what lies behind it.
        initTopview(relay_top_bg, "#00000000")
        tv_title?.text = getStrings(R.string.home_68)
        tv_right?.text = getStrings(R.string.home_209)
        tv_right?.visibility = View.VISIBLE
        tv_title?.setTextColor(Color.parseColor("#ffffff"))
        tv_right?.setTextColor(Color.parseColor("#ffffff"))
        requestData()
        // After an error tip, reload repeats the same user info request.
        loading.setLoadingTipXReloadCallback(object : XLoadTip.LoadingTipXReloadCallback {
            override fun reload() {
                requestData()
            }
        })
        // onTabSelected only fires when the selection changes, so typeT stays "1" until the user
        // picks another tab.
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * The type parameter is the request name and shadows the field type, so inside this method
     * type never means the withdrawal source.
     */
    override fun onComplete(requestParams: RequestParams?, result: String?, type: String?) {
        super.onComplete(requestParams, result, type)
        if(type=="user/info") {
            // Finish is set before the code is checked, so a non-200 reply switches the tip to
            // error right after.
            loading.setLoadingTip(XLoadTip.LoadStatus.finish)
            val re: MutableMap<String, String> =
                JSONUtils.parseKeyAndValueToMap(result) as MutableMap<String, String>
            if (re["code"] == "200") {
                val data: MutableMap<String, String> =
                    JSONUtils.parseKeyAndValueToMap(AESCBCCrypt.aesDecrypt(re["data"])) as MutableMap<String, String>
                tvStonBalance.text = data["diamonds"]
                tvItemOne2.text = data["proxy_diamonds"]
                tvItemTwo2.text = data["creator_diamonds"]
            }else{
                loading.setLoadingTip(XLoadTip.LoadStatus.error)
            }
        }
        // This response is not decrypted; only code and message are read. On 200 the screen
        // closes, otherwise the server message is shown and the form keeps its input.
        if (type == "user/withdraw") {
            LogUtil.e("withdraw==" + result);
            stopProgressDialog();
            val re: Map<String, String> =
                JSONUtils.parseKeyAndValueToMap(result) as Map<String, String>
            if (re["code"] == "200") {
                ToastUtils.showShort(getStrings(R.string.home_210))
                finish()
            } else {
                ToastUtils.showShort(re["message"])
            }
        }
    }

    /**
     * Dismisses the progress dialog for either request. For user/info the error tip lets the
     * reload callback retry.
     */
    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        stopProgressDialog();
        if(type=="user/info") {
            loading.setLoadingTip(XLoadTip.LoadStatus.error)
        }
        if (type == "user/withdraw") {
            ToastUtils.showShort(getStrings(R.string.home_211))
        }
    }

    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back -> {
                finish()
            }
            // Each source card marks itself chosen and the other unchosen, and sets its texts
            // black and the other card's white.
            R.id.itemSourseOne -> {
                type="2"
                itemSourseOne.setBackgroundResource(R.mipmap.icon_cash_item_choose)
                itemSourseTwo.setBackgroundResource(R.mipmap.icon_cash_item_unchoose)
                tvItemOne1.setTextColor(ContextCompat.getColor(this, R.color.black))
                tvItemOne2.setTextColor(ContextCompat.getColor(this, R.color.black))
                tvItemTwo1.setTextColor(ContextCompat.getColor(this, R.color.white))
                tvItemTwo2.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            R.id.itemSourseTwo -> {
                type="1"
                itemSourseOne.setBackgroundResource(R.mipmap.icon_cash_item_unchoose)
                itemSourseTwo.setBackgroundResource(R.mipmap.icon_cash_item_choose)
                tvItemOne1.setTextColor(ContextCompat.getColor(this, R.color.white))
                tvItemOne2.setTextColor(ContextCompat.getColor(this, R.color.white))
                tvItemTwo1.setTextColor(ContextCompat.getColor(this, R.color.black))
                tvItemTwo2.setTextColor(ContextCompat.getColor(this, R.color.black))
            }
            R.id.tv_right ->{
                var b = Bundle()
                // The history screen receives type "cash" in its extras.
                b.putString("type","cash")
                 startActivity(CashLogAty::class.java, b)
            }
            R.id.btCash ->{
                // Every field is read before validation, so the stored values reflect the last
                // attempt even when a check returns early.
                withdraw_num = edit_money.text.toString()
                bank_name = edit_bank_name.text.toString()
                bank_no = edit_bank_no.text.toString()
                usdt_name = edit_usdt_name.text.toString()
                usdt_address= edit_usdt_address.text.toString()
                real_name= edit_name.text.toString()
                // The amount is only checked for emptiness, and its format and range go to the
                // server as typed. Each failed check shows one message and stops, so only the
                // first missing field is reported.
                if (TextUtils.isEmpty(withdraw_num)) {
                    ToastUtils.showShort(getStrings(R.string.home_212))
                    return
                }
                // The bank method needs real_name, bank_name and bank_no. The usdt method needs
                // only usdt_name and usdt_address, with real_name optional.
                if(typeT=="1"){
                    if (TextUtils.isEmpty(real_name)) {
                        ToastUtils.showShort(getStrings(R.string.home_213))
                        return
                    }
                    if (TextUtils.isEmpty(bank_name)) {
                        ToastUtils.showShort(getStrings(R.string.home_214))
                        return
                    }
                    if (TextUtils.isEmpty(bank_no)) {
                        ToastUtils.showShort(getStrings(R.string.home_215))
                        return
                    }
                }
                else{
                    if (TextUtils.isEmpty(usdt_name)) {
                        ToastUtils.showShort(getStrings(R.string.home_216))
                        return
                    }
                    if (TextUtils.isEmpty(usdt_address)) {
                        ToastUtils.showShort(getStrings(R.string.home_217))
                        return
                    }
                }
                // The dialog appears only after all checks pass, and both callbacks dismiss it.
                startProgressDialog()
                home.withdraw(type,withdraw_num,bank_name,bank_no,usdt_name,usdt_address,real_name,this)
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
       // A null tab or a position other than 0 or 1 leaves both panes and typeT unchanged.
       when(tab?.position){
           0->{
              contentChashOne.visibility=View.VISIBLE
               contentChashTwo.visibility=View.GONE
               typeT="1"
           }
           1->{
               contentChashOne.visibility=View.GONE
               contentChashTwo.visibility=View.VISIBLE
               typeT="2"
           }
       }
    }

    /**
     * onTabSelected already sets both panes, so reselecting needs no action.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    /**
     * Leaving a tab needs no action either, since the newly selected tab hides the other pane.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }
}
