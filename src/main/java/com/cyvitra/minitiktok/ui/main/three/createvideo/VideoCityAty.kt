/*
 * Lets the user type a city name and hands it back to the caller as the "city" extra with
 * RESULT_OK. Confirming with an empty field shows a toast and stays open, while back closes the
 * screen without setting a result. The title and confirm label are set in onCreate; the click
 * handling is in mainClick.
 */
package com.cyvitra.minitiktok.ui.main.three.createvideo

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseAty

import kotlinx.android.synthetic.main.aty_video_city.*

//城市
class VideoCityAty : BaseAty() {
    override fun getLayoutId(): Int
        = R.layout.aty_video_city

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTopview(relay_top_bg, "#00000000")
        tv_title?.setText(getStrings(R.string.home_38))
        tv_title?.setTextColor(Color.parseColor("#ffffff"))
        tv_right?.setTextColor(Color.parseColor("#ffffff"))
        tv_right?.setText(getStrings(R.string.home_104))
        tv_right?.visibility = View.VISIBLE
    }

    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back -> finish()
            R.id.tv_right -> {
                // TextUtils.isEmpty checks only for zero length, so text made only of spaces is
                // accepted and returned as typed.
                if (TextUtils.isEmpty(edit_city.text.toString())) {
                    ToastUtils.showShort(getStrings(R.string.home_138))
                    return
                }
                val intent = Intent()
                intent.putExtra("city", edit_city.text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
