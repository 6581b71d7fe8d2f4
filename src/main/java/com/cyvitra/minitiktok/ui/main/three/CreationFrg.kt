package com.cyvitra.minitiktok.ui.main.three

import com.cyvitra.minitiktok.base.BaseFrg

class CreationFrg : BaseFrg() {
    override fun getLayoutId(): Int = com.cnapp221201.cn221201.R.layout.fragment_creation

    override fun initView() {}

    override fun requestData() {}
}
