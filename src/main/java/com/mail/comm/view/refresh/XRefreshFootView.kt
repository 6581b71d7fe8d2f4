/*
 * Supplies a footer for SmoothRefreshLayout that shows one spinning loading image while a footer
 * refresh runs. Construction loads a rotate animation, gives it a linear interpolator, then builds
 * and adds the image. The layout's callbacks then start the animation in onRefreshBegin and clear
 * it in onRefreshComplete. The other callbacks are left empty.
 */
package com.mail.comm.view.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.cnapp221201.cn221201.R
import com.zhy.autolayout.utils.AutoUtils
import me.dkzwm.widget.srl.SmoothRefreshLayout
import me.dkzwm.widget.srl.extra.IRefreshView
import me.dkzwm.widget.srl.indicator.IIndicator

class XRefreshFootView<T : IIndicator> : RelativeLayout, IRefreshView<T> {
    var imageViewLoading: ImageView? = null
    var imageViewLoadingAnimation: Animation? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    /**
     * Every shorter constructor chains here, so each instance has both the animation and the image
     * before the layout can call onRefreshBegin.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyle: Int) : super(
        context, attrs, defStyleAttr, defStyle
    ) {
        imageViewLoadingAnimation =
            AnimationUtils.loadAnimation(context, R.anim.loading_dialog_rotate)
        // A linear interpolator keeps the rotation at an even speed instead of easing in and out.
        imageViewLoadingAnimation?.interpolator = LinearInterpolator()
        createView(this)
    }

    override fun getView(): View {
        return this
    }

    private fun createView(parent: RelativeLayout) {
        val context: Context = parent.context

        imageViewLoading = ImageView(context)
        imageViewLoading?.scaleType = ImageView.ScaleType.FIT_XY
        imageViewLoading?.setImageResource(R.drawable.ic_loading_tip)
        // The image is a square whose side is 60 on the AutoUtils percent-width scale, so it
        // resizes with screen width. The 180 top margin uses the same scale.
        val w = AutoUtils.getPercentWidthSize(60)
        val layoutParams = LayoutParams(w, w)
        layoutParams.addRule(CENTER_IN_PARENT)
        layoutParams.setMargins(0, AutoUtils.getPercentWidthSize(180), 0, 0)
        parent.addView(imageViewLoading, layoutParams)
    }

    override fun getType(): Int {
        return IRefreshView.TYPE_FOOTER.toInt()
    }

    override fun getStyle(): Int {
        return IRefreshView.STYLE_DEFAULT.toInt()
    }

    override fun getCustomHeight(): Int {
        return 0
    }

    override fun onRefreshPrepare(layout: SmoothRefreshLayout) {
    }

    override fun onRefreshBegin(layout: SmoothRefreshLayout, indicator: T?) {
        // The rotation keeps going until onRefreshComplete clears it.
        imageViewLoading?.startAnimation(imageViewLoadingAnimation)

    }

    override fun onRefreshComplete(layout: SmoothRefreshLayout, isSuccessful: Boolean) {
        // The animation is cleared whatever isSuccessful holds, so the image stops after both a
        // failed and a successful refresh.
        imageViewLoading?.clearAnimation()
    }

    override fun onFingerUp(layout: SmoothRefreshLayout, indicator: T?) {
    }

    override fun onRefreshPositionChanged(
        layout: SmoothRefreshLayout,
        status: Byte,
        indicator: T?
    ) {
    }

    override fun onPureScrollPositionChanged(
        layout: SmoothRefreshLayout,
        status: Byte,
        indicator: T?
    ) {
    }

    override fun onReset(layout: SmoothRefreshLayout) {
    }
}
