/*
 * Bottom, full-width sheet for picking a sex, reported to the caller as a number through
 * CustomCallback.onCompare: 1 for rl_boy, 2 for rl_girl. initView wires the three rows to this
 * dialog's onClick, which reports the choice, if any, and then dismisses; cancel only dismisses.
 */
package com.cyvitra.minitiktok.widget.dialog

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import com.syvaro.common.inter.CustomCallback
import com.syvaro.common.ui.base.BaseDialog
import com.cyvitra.onlyleague.R

/***********************
 *点击事件弹出框
 **********************/
class ChooseSexDialog : BaseDialog,View.OnClickListener {
    private var customCallback:CustomCallback? = null

    /**
     * With no callback, choosing a row only closes the dialog.
     */
    constructor(context: Context) : super(context){

    }
    constructor(context: Context, customCallback: CustomCallback?) : super(context){
        this.customCallback = customCallback
    }

    /**
     * Positions the dialog at the bottom and stretches it to full width before registering the row
     * clicks.
     */
    override fun initView() {
        bottom()
        fullWidth()
        findViewById<RelativeLayout>(R.id.rl_boy).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_girl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_cancel).setOnClickListener(this)
    }

    override fun provideViewId(): Int {
        return com.cnapp221201.cn221201.R.layout.dialog_choose_sex
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // Cancel closes the dialog without calling the callback, so the caller hears nothing.
            com.cnapp221201.cn221201.R.id.rl_cancel -> dismiss()
            com.cnapp221201.cn221201.R.id.rl_boy -> {
                // The callback runs before dismiss, so the caller gets the value while the dialog
                // is still showing.
                customCallback?.onCompare(1)
                dismiss()
            }
            com.cnapp221201.cn221201.R.id.rl_girl -> {
                customCallback?.onCompare(2)
                dismiss()
            }

        }
    }
}
