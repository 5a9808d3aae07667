package com.garrira.android.util;

import android.os.CountDownTimer;

/**
 * The wait before another SMS code may be asked for: each tick hands on the seconds left, the end
 * (or notifyResend) the text of the button that asks again.
 */
public class SmsCountDownTimer extends CountDownTimer {
    public static final String RESEND_TEXT = "获取动态码";

    public interface TickListener {
        void onValueChanged(String value);
    }

    private TickListener listener;

    public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        notifyValue(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        notifyResend();
    }

    /** Tells the listener that a code may be asked for again. */
    public void notifyResend() {
        notifyValue(RESEND_TEXT);
    }

    private void notifyValue(String value) {
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }
}
