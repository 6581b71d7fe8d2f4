/*
 * Shows a fixed screen built from aty_cooper_helper2 under the translucent status bar set in
 * onCreate, and closes itself when the back view relay_back is tapped.
 */
package com.cyvitra.minitiktok.ui.main.three

import android.os.Bundle
import android.view.View

import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.BaseAty

/**
 * 编辑头像界面
 */
class CooperHelper2Aty : BaseAty() {

    override fun getLayoutId(): Int {
        return R.layout.aty_cooper_helper2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTranslanteBar()


    }

    /**
     * 点击事件
     */
    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back ->{ //返回
                finish()
            }
        }
    }
}
