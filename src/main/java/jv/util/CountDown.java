package jv.util;

import android.os.CountDownTimer;

/**
 * Counts down millisInFuture, calling onTick every countDownInterval and onFinish at the end.
 * start() hands back this object, so it can be kept and cancelled later.
 */
public abstract class CountDown {
    private final CountDownTimer timer;

    public CountDown(long millisInFuture, long countDownInterval) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountDown.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                CountDown.this.onFinish();
            }
        };
    }

    public CountDown start() {
        timer.start();
        return this;
    }

    public void cancel() {
        timer.cancel();
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
