package com.cyvitra.minitiktok.ui.main

import android.view.View
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.ui.main.four.MyAttenListAty

class HomeFourFragment : BaseFrg() {
    override fun getLayoutId(): Int = com.cnapp221201.cn221201.R.layout.fragment_home_four

    override fun initView() {
        rootView!!.findViewById<View>(com.cnapp221201.cn221201.R.id.tv_me_follows).setOnClickListener { startActivity(MyAttenListAty::class.java) }
    }

    override fun requestData() {}
}
