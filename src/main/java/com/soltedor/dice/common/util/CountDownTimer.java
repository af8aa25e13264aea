package com.soltedor.dice.common.util;

/**
 * Counts down to a time in the future, calling onTick every interval and onFinish at the end; the
 * platform's timer does the work on the creating thread's looper.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer
{

    /**
     * @param millisInFuture time until onFinish, in milliseconds.
     * @param countDownInterval time between onTick calls, in milliseconds.
     */
    public CountDownTimer(long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
    }

}
