/*
 * Binds a phone number to the account: it fills in the number stored after an earlier successful
 * bind, lets the user pick a dialling code on AreaListAty, requests an SMS code, then submits the
 * number with that code. Both requests go through RemoteApi with this activity as the callback
 * target. Replies arrive in onComplete or onExceptionType and are told apart by the type string
 * ("sendmsg" or "login"). area_code is shared state: onCreate sets it from the app language, the
 * area list result replaces it, and it is sent with each SMS request.
 */
package com.cyvitra.minitiktok.ui.main.four

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.by.net.JSONUtils
import com.syvaro.common.config.AppConfig
import com.syvaro.common.utils.PreferenceUtils
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.interfaces.RemoteApi
import com.cyvitra.minitiktok.utils.AppCountdown
import com.cyvitra.onlyleague.R

import org.xutils.http.RequestParams

class BindPhoneAty : BaseAty() {

    var lar = RemoteApi()
    var apCountdown: AppCountdown?=null
    /**
     * Always overwritten in onCreate, so this initial value is never what gets sent.
     */
    var area_code = "+86"
    var country_name = ""

    override fun getLayoutId(): Int {
        return com.cnapp221201.cn221201.R.layout.aty_bind_phone
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTopview(findViewById<RelativeLayout>(R.id.relay_top_bg),"#00000000")
        findViewById<TextView>(R.id.tv_title)?.text = getStrings(com.cnapp221201.cn221201.R.string.home_48)
        findViewById<TextView>(R.id.tv_title)?.setTextColor(Color.parseColor("#ffffff"))

        apCountdown = AppCountdown.getInstance()
        apCountdown?.setMyText(getStrings(com.cnapp221201.cn221201.R.string.home_193))
        apCountdown?.play(findViewById<TextView>(R.id.tv_get_code))

        //显示电话号码
        val string = PreferenceUtils.getString("info_mobile", "")
        findViewById<EditText>(R.id.et_phone).setText(string)

        // Every language value other than "china" falls to +91, not only an Indian locale.
        if(AppConfig.Language!="china"){
            area_code = "+91"
        }else{
            area_code = "+86"
        }
        findViewById<TextView>(R.id.tv_phone_code).text = area_code

    }

    fun mainClick(v: View) {
        when (v.id) {


            // Request code 100 must match the check in onActivityResult, or the chosen code is
            // ignored.
            com.cnapp221201.cn221201.R.id.tv_phone_code ->
                startActivityForResult(AreaListAty::class.java,100)

            com.cnapp221201.cn221201.R.id.relay_back -> finish()

            com.cnapp221201.cn221201.R.id.tv_get_code -> {
                val phone = findViewById<EditText>(R.id.et_phone).text.toString()
                // Only emptiness is checked, so a blank-space or malformed number is still sent to
                // the server.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_227));
                } else {
                    // The dialog is closed in both onComplete and onExceptionType, whichever one
                    // the request ends in.
                    startProgressDialog()
                    // Sends the current area_code, so a code picked from the list takes effect on
                    // the next request.
                    lar.sendSms(findViewById<EditText>(R.id.et_phone).text.toString(), area_code, this)
                }


            }

            com.cnapp221201.cn221201.R.id.bt_login -> {
                val phone = findViewById<EditText>(R.id.et_phone).text.toString()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_227));
                    return
                }
                val verification_code = findViewById<EditText>(R.id.et_code).text.toString()

                if (TextUtils.isEmpty(verification_code)) {
                    ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_228));
                    return
                }
                startProgressDialog()
                lar.bindPhone(findViewById<EditText>(R.id.et_phone).text.toString(), findViewById<EditText>(R.id.et_code).text.toString(), this)
            }


            else -> {
            }
        }
    }


    /**
     * The server's message is shown for both request types before the code is checked, so the user
     * sees the reason for a failure too.
     */
    override fun onComplete(params: RequestParams?, result: String?, type: String?) {
        super.onComplete(params, result, type)
        stopProgressDialog()
        if (type == "sendmsg") {
            val map = JSONUtils.parseKeyAndValueToMap(result)
            val msg_str = map["message"]
            ToastUtils.showShort(msg_str);
            val code = map["code"]
            // Values come back as strings, so the check is against "200". Only then does the
            // resend countdown start; otherwise the button stays usable.
            if (code == "200") {
                apCountdown?.start()
            }
        }

        if (type == "login") {
            val map = JSONUtils.parseKeyAndValueToMap(result)
            val msg_str = map["message"]
            ToastUtils.showShort(msg_str);
            val code = map["code"]
            if (code == "200") {

                // finish() only schedules the close, so the phone field can still be read below to
                // save the number for prefilling next time.
                apCountdown?.reSet()
                finish()

                PreferenceUtils.applyString("info_mobile", findViewById<EditText>(R.id.et_phone).text.toString())

            }
        }
    }

    /**
     * Send and bind failures both show the same generic message.
     */
    override fun onExceptionType(throwable: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(throwable, params, type)
        stopProgressDialog()

        if (type == "sendmsg") {
            ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_207));
        }

        if (type == "login") {
            ToastUtils.showShort(getStrings(com.cnapp221201.cn221201.R.string.home_207));
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick leaves area_code unchanged.
        if(resultCode==Activity.RESULT_OK && requestCode==100 ){
            // The !! throws if the result lacks either extra.
            area_code = data?.getStringExtra("area_code")!!
            country_name = data?.getStringExtra("country_name")!!

            findViewById<TextView>(R.id.tv_phone_code).text = area_code


        }


    }

}
