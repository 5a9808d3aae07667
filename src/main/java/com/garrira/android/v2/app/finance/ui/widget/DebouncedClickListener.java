/*
 * Runs the subclass's onDebouncedClick only when no earlier call is still running and more than
 * 500 ms have passed since the last handled click finished.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.os.SystemClock;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 按钮消抖操作
 * <p/>
 * 使用方法: 只需要把原来的onClick方法改为 onDebouncedClick 即可
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;
    private AtomicBoolean inProgress = new AtomicBoolean(false);

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        long timeInterval = SystemClock.elapsedRealtime() - lastClickTime;// 会返回自系统启动以来的ms数

        // Example: a handled click that finishes at 10,000 ms blocks taps up to 10,500 ms, and a
        // tap at 10,501 ms goes through.
        if (inProgress.get() || timeInterval <= 500) { // 消抖时间位500ms
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        try {
            inProgress.set(true);
            onDebouncedClick(v);
        } finally {
            // Both are reset in finally, so an exception from the subclass cannot leave clicks
            // blocked. The window counts from when the handler returns, not from when the tap
            // arrived.
            inProgress.set(false);
            // 设置本次点击时间
            lastClickTime = SystemClock.elapsedRealtime();
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    public abstract void onDebouncedClick(View v);
}
