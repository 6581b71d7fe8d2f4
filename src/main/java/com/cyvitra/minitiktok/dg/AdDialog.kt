/*
 * The only way out of the dialog is its close button, which dismisses it and then calls cancel().
 * A tap on the cover calls toPage() with the current link and leaves the dialog open.
 */
package com.cyvitra.minitiktok.dg

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.ImageLoader
import com.syvaro.common.ui.base.BaseDialog

/**
 * A start-up ad: its cover; a tap on it goes to its link, the close button reports cancel().
 */
class AdDialog(context: Context) : BaseDialog(context) {
    interface AdDialogListen {
        fun toPage(ling: String)
        fun cancel()
    }

    var listen: AdDialogListen? = null
    var link = ""

    fun setAdDialogListen(listen: AdDialogListen) {
        this.listen = listen
    }

    override fun provideViewId(): Int = R.layout.dlg_ad

    override fun initView() {
        setCancelable(false)
        findViewById<ImageView>(R.id.imgv_ad).setOnClickListener { listen?.toPage(link) }
        findViewById<View>(R.id.imgv_close).setOnClickListener {
            dismiss()
            listen?.cancel()
        }
    }

    fun setData(link: String, cover: String) {
        // The link is read at tap time, so a tap before setData passes the initial value.
        this.link = link
        ImageLoader.loadImageAes(cover, findViewById<ImageView>(R.id.imgv_ad))
    }
}
