/*
 * The view starts in the loading state and then reflects whatever setLoadingTip last set; outside
 * code can read status but can change it only through that method. A tap acts only in the error
 * state and calls the reload callback if one has been set, so a tap during loading, empty or
 * finish does nothing.
 */
package com.cyvitra.minitiktok.base

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cnapp221201.cn221201.R

/**
 * The state of a list screen's load: a note while loading, when empty or on error (a tap on the
 * error reloads), hidden once the data shows.
 */
class XLoadTip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class LoadStatus { loading, finish, empty, error }

    fun interface LoadingTipXReloadCallback {
        fun reload()
    }

    private val tip = TextView(context)
    private var callback: LoadingTipXReloadCallback? = null
    var status = LoadStatus.loading
        private set

    init {
        tip.gravity = Gravity.CENTER
        tip.setTextColor(resources.getColor(R.color.mainnocheck))
        addView(tip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // One listener covers the whole frame, so a tap anywhere on the tip counts.
        setOnClickListener { if (status == LoadStatus.error) callback?.reload() }
        setLoadingTip(LoadStatus.loading)
    }

    fun setLoadingTip(status: LoadStatus) {
        this.status = status
        // finish hides the view with GONE, which frees its space, and leaves the last text in
        // place for a later state.
        visibility = if (status == LoadStatus.finish) View.GONE else View.VISIBLE
        when (status) {
            LoadStatus.loading -> tip.setText(R.string.loading)
            LoadStatus.empty -> tip.setText(R.string.load_empty)
            LoadStatus.error -> tip.setText(R.string.load_error)
            LoadStatus.finish -> {}
        }
    }

    fun setLoadingTipXReloadCallback(callback: LoadingTipXReloadCallback) {
        this.callback = callback
    }
}
