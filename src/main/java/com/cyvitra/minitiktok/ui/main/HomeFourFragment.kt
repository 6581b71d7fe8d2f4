package com.cyvitra.minitiktok.ui.main

import com.cyvitra.minitiktok.base.BaseFrg

class HomeFourFragment : BaseFrg() {
    override fun getLayoutId(): Int = com.cnapp221201.cn221201.R.layout.fragment_home_four

    override fun initView() {}

    override fun requestData() {}
}
