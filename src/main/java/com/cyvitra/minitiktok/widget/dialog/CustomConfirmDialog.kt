/*
 * Two-button confirm dialog whose texts are set by setText and whose buttons report back through
 * CustomCallback. initView registers both buttons with onClick, which first dismisses and then
 * calls onCancel for the left button or onCompare(true) for the right one.
 */
package com.cyvitra.minitiktok.widget.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.syvaro.common.inter.CustomCallback
import com.syvaro.common.ui.base.BaseDialog
import com.cyvitra.onlyleague.R

/*********************
 * 统一黑⾊样式弹⽚
 ********************/
class CustomConfirmDialog :BaseDialog,View.OnClickListener{
    private  var customCallback:CustomCallback? = null
    constructor(context: Context, customCallback: CustomCallback?) : super(context){
        this.customCallback = customCallback
    }
    /**
     * The content argument goes into the view with id tv_dialog_title; btnLeft and btnRight become
     * the cancel and confirm button labels.
     */
    fun setText(title:String?,content:String?,btnLeft:String?,btnRight:String?){
        findViewById<TextView>(R.id.tv_dialog_title).text = content
        findViewById<TextView>(R.id.dialog_tv_cancel).text = btnLeft
        findViewById<TextView>(R.id.dialog_tv_confirm).text = btnRight
    }

    override fun initView() {

        findViewById<TextView>(R.id.dialog_tv_cancel).setOnClickListener (this)
        findViewById<TextView>(R.id.dialog_tv_confirm).setOnClickListener (this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // Dismiss runs before the callback in both branches, so the callback sees a dialog
            // already closing.
            com.cnapp221201.cn221201.R.id.dialog_tv_cancel ->{
                dismiss()
                customCallback?.onCancel()
            }
            com.cnapp221201.cn221201.R.id.dialog_tv_confirm ->{
                dismiss()
                // The confirm button reports true through onCompare; the cancel path uses onCancel
                // instead of onCompare(false).
                customCallback?.onCompare(true)
            }
        }
    }

    override fun provideViewId(): Int {
        return com.cnapp221201.cn221201.R.layout.dialog_custom_confirm2
    }
}
