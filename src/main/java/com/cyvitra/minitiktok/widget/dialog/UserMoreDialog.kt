/*
 * Bottom, full-width "more" sheet on a person's profile page with three rows wired to onClick.
 * rl_jubao reports 1 through CustomCallback.onCompare and closes the sheet. rl_lahei and rl_cancel
 * only close it, so the caller hears about the rl_jubao choice alone.
 */
package com.cyvitra.minitiktok.widget.dialog

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import com.syvaro.common.inter.CustomCallback
import com.syvaro.common.ui.base.BaseDialog
import com.cyvitra.onlyleague.R

/***********************
 *人员个人页点击更多按钮弹出框
 **********************/
class UserMoreDialog : BaseDialog,View.OnClickListener {
    private var customCallback:CustomCallback? = null

    /**
     * Without a callback, every row just closes the dialog.
     */
    constructor(context: Context) : super(context){

    }
    constructor(context: Context, customCallback: CustomCallback?) : super(context){
        this.customCallback = customCallback
    }

    override fun initView() {
        // Places the dialog at the bottom and at full width before wiring the three rows.
        bottom()
        fullWidth()
        findViewById<RelativeLayout>(R.id.rl_jubao).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_lahei).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_cancel).setOnClickListener(this)
    }

    override fun provideViewId(): Int {
        return com.cnapp221201.cn221201.R.layout.dialog_user_more
    }

    override fun onClick(v: View?) {
        when(v?.id){
            com.cnapp221201.cn221201.R.id.rl_cancel -> dismiss()
            com.cnapp221201.cn221201.R.id.rl_jubao -> {
                // The callback runs before dismiss, so the caller acts while the sheet is still
                // showing.
                customCallback?.onCompare(1)
                dismiss()
            }
            com.cnapp221201.cn221201.R.id.rl_lahei -> {
                // This row closes the sheet without calling the callback, so the caller cannot
                // tell it apart from cancel.
                dismiss()
            }

        }
    }
}
