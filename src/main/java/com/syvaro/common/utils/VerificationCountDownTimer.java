/*
 * A CountDownTimer whose tick and finish callbacks do nothing. Through timerStart it records a
 * start time and clears a first-entry flag, both held in static fields shared by every instance.
 */
package com.syvaro.common.utils;

import android.os.CountDownTimer;

public class VerificationCountDownTimer extends CountDownTimer {

    public VerificationCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public static boolean FLAG_FIRST_IN = true;
    public static long curMillis = 0;

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
    }

    /**
     * With flag true, the current wall-clock time is saved in curMillis. In either case
     * FLAG_FIRST_IN becomes false before the countdown starts.
     */
    public void timerStart(boolean flag) {
        if (flag) {
            curMillis = System.currentTimeMillis();
        }
        FLAG_FIRST_IN = false;
        this.start();
    }

}
