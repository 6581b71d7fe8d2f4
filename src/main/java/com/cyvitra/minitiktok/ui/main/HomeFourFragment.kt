/*
 * initView wires each row to its screen. requestData asks Home for the user info with this
 * fragment as the listener, and onComplete fills in the name, balances and avatar from the
 * decrypted data. onResume reloads only when the fragment's typeNet is "onPause".
 */
package com.cyvitra.minitiktok.ui.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.base.ImageLoader
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.four.BindPhoneAty
import com.cyvitra.minitiktok.ui.main.four.GoldRechargeAty
import com.cyvitra.minitiktok.ui.main.four.MyAttenListAty
import com.cyvitra.minitiktok.ui.main.four.VipRechargeAty
import com.cyvitra.minitiktok.ui.main.four.cash.CashAty
import com.cyvitra.minitiktok.ui.main.four.cash.CashLogAty
import com.syvaro.common.utils.AESCBCCrypt
import org.xutils.http.RequestParams

/** The Me tab: who I am and my balances, and the starters of the wallet and account screens. */
class HomeFourFragment : BaseFrg() {
    var home = Home()

    override fun getLayoutId(): Int = R.layout.fragment_home_four

    override fun initView() {
        val v = requireView()
        v.findViewById<View>(R.id.tv_gold).setOnClickListener { startActivity(GoldRechargeAty::class.java) }
        v.findViewById<View>(R.id.tv_vip).setOnClickListener { startActivity(VipRechargeAty::class.java) }
        v.findViewById<View>(R.id.tv_cash).setOnClickListener { startActivity(CashAty::class.java) }
        v.findViewById<View>(R.id.tv_cash_log).setOnClickListener {
            // The "type" extra tells the cash log screen to show the wallet log.
            startActivity(CashLogAty::class.java, Bundle().apply { putString("type", "wallet") })
        }
        v.findViewById<View>(R.id.tv_bind_phone).setOnClickListener { startActivity(BindPhoneAty::class.java) }
        v.findViewById<View>(R.id.tv_me_follows).setOnClickListener { startActivity(MyAttenListAty::class.java) }
    }

    override fun requestData() {
        home.getUserInfo(this)
    }

    /** Shown again (back from a wallet screen or from another tab): the balances may have changed. */
    override fun onResume() {
        if (typeNet == "onPause") requestData()
        super.onResume()
    }

    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        // super runs first for every reply, whatever its tag or code.
        super.onComplete(params, result, type)
        val map = JSONUtils.parseKeyAndValueToMap(result)
        // view is null once the fragment's view is gone; without this check, a late reply would
        // make requireView() throw.
        if (type != "user/info" || map["code"] != "200" || view == null) return
        // The data field holds encrypted text, so it is decrypted before the flat parse; numbers
        // come out as text, for example 120 coins as "120".
        val data = JSONUtils.parseKeyAndValueToMap(AESCBCCrypt.aesDecrypt(map["data"]))
        val v = requireView()
        // A missing key sets null, which a TextView shows as empty.
        v.findViewById<TextView>(R.id.tv_name).text = data["nick"]
        v.findViewById<TextView>(R.id.tv_gold_num).text = data["coins"]
        v.findViewById<TextView>(R.id.tv_zuan_num).text = data["diamonds"]
        ImageLoader.loadImageAes(data["avatar"], v.findViewById<ImageView>(R.id.imgv_head))
    }
}
