/*
 * Builds view animations that are ready to use: a scale and a rotation around the view's center, a
 * translation and an alpha fade. Each gets its duration, and all but the rotation also get a start
 * delay.
 */
package com.syvaro.common.utils

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

object AnimUtils {

    /**
     * 放大缩小动画
     */
    fun scaleAnim(time: Long, from: Float, to: Float, offsetTime: Long): ScaleAnimation {
        // Pivots are 0.5 of the view's own size, so it scales from the center; for example, from
        // 1f to 1.2f grows it by 20% on both axes.
        var scaleAnimation = ScaleAnimation(
            from, to, from, to,
            Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        //设置动画延迟开始时间
        scaleAnimation.startOffset = offsetTime
        //设置减速插值器
        scaleAnimation.interpolator = DecelerateInterpolator()
        scaleAnimation.duration = time

        return scaleAnimation
    }


    fun rotateAnim(time: Long, formDegress: Int, toDegrees: Float): RotateAnimation {
        // The starting angle is converted from Int to float, and no interpolator is set, so the
        // Animation default applies.
        var rotateAnimation = RotateAnimation(
            formDegress.toFloat(), toDegrees,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateAnimation.duration = time

        return rotateAnimation
    }

    fun translationAnim(
        time: Long,
        fromXDelta: Float,
        toXDelta: Float,
        fromYDelta: Float,
        toYDelta: Float,
        offsetTime: Long
    ): TranslateAnimation {
        // The four-argument constructor treats the deltas as absolute pixels from the view's
        // position.
        var translateAnimation =
            TranslateAnimation(
                fromXDelta, toXDelta, fromYDelta, toYDelta
            )
        translateAnimation.duration = time
        translateAnimation.interpolator = DecelerateInterpolator()
        translateAnimation.startOffset = offsetTime
        return translateAnimation
    }

    fun alphaAnim(
        fromAlpha: Float, toAlpha: Float,
        duration: Long, offsetTime: Long
    ): AlphaAnimation {//透明度变化
        // Alpha runs from 0 (transparent) to 1 (opaque), with no interpolator set.
        var alphaAnimation = AlphaAnimation(fromAlpha, toAlpha)
        alphaAnimation.setDuration(duration)
        alphaAnimation.setStartOffset(offsetTime)
        return alphaAnimation
    }
}
