/*
 * Offers two choices and hands the pick back to the caller as the "personType" extra with
 * RESULT_OK. relay_01 returns "1" and relay_02 returns "0", while back closes the screen without
 * setting a result, so the caller receives the default cancelled result.
 */
package com.cyvitra.minitiktok.ui.main.three.createvideo

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseAty

import kotlinx.android.synthetic.main.aty_video_person.*

class VideoPersonAty : BaseAty() {
    override fun getLayoutId(): Int
        = R.layout.aty_video_person

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTopview(relay_top_bg, "#00000000")
        tv_title?.setText(getStrings(R.string.home_275))
        tv_title?.setTextColor(Color.parseColor("#ffffff"))
    }

    // Each choice finishes straight away on a single tap; there is no confirm step and no
    // selection state to keep.
    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_01 -> {
                val intent = Intent()
                intent.putExtra("personType", "1")
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.relay_02 -> {
                val intent = Intent()
                intent.putExtra("personType", "0")
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.relay_back -> finish()
        }
    }
}
