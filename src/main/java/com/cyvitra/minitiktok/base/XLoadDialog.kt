/*
 * The dialog is built once, on the first show with a live activity, and every later show reuses
 * it, even one passed a different activity. destroy() drops it, so the next show builds a new one.
 */
package com.cyvitra.minitiktok.base

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.cnapp221201.cn221201.R

/**
 * The waiting dialog: a line of text over the screen until it is cancelled.
 */
class XLoadDialog {
    private var dialog: Dialog? = null
    private var textView: TextView? = null

    fun showDialogForLoading(activity: Activity?) {
        if (activity == null || activity.isFinishing) return
        if (dialog == null) {
            textView = TextView(activity)
            textView!!.setText(R.string.loading)
            textView!!.setTextColor(activity.resources.getColor(R.color.white))
            dialog = Dialog(activity, R.style.dialog)
            dialog!!.setContentView(textView!!)
        }
        dialog!!.show()
    }

    fun setText(text: String) {
        // Ignored before the first show, when no text view exists yet, and for empty text.
        if (text.isNotEmpty()) textView?.text = text
    }

    fun setCancelable(cancel: Boolean) {
        dialog?.setCancelable(cancel)
    }

    fun cancelDialogForLoading() {
        dialog?.dismiss()
    }

    fun destroy() {
        cancelDialogForLoading()
        dialog = null
    }
}
