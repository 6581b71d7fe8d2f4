package com.cyvitra.minitiktok.utils

import android.widget.TextView
import com.syvaro.common.utils.VerificationCountDownTimer

/**
 * The SMS code countdown, one for the app so that it goes on when its screen is opened again: it counts
 * on the view given to play() and then gives it back its text.
 */
class AppCountdown private constructor() {
    private var textView: TextView? = null
    private var myText = ""
    private var timer: VerificationCountDownTimer? = null

    fun setMyText(text: String) {
        myText = text
    }

    fun play(view: TextView) {
        textView = view
        if (timer == null) reSet()
    }

    fun start() {
        timer?.cancel()
        timer = object : VerificationCountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                textView?.isEnabled = false
                textView?.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                reSet()
            }
        }
        timer!!.timerStart(true)
    }

    fun reSet() {
        timer?.cancel()
        timer = null
        textView?.isEnabled = true
        textView?.text = myText
    }

    companion object {
        private val instance = AppCountdown()

        @JvmStatic
        fun getInstance(): AppCountdown = instance
    }
}
