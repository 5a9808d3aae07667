/*
 * Counts failure callbacks and fires the abstract hook once, on the failure whose running count
 * equals the threshold; later failures keep counting but never match again, and a threshold below
 * one never fires.
 */
package com.garrira.android.finanace.saxo.page.picker;

import com.garrira.android.v2.app.common.loading.RequestListenerAdapter;
import com.garrira.android.v2.app.common.loading.RequestScheduler;

/**
 * Calls {@link #onThresholdReached()} once the failure callback has been received
 * exactly {@code threshold} times.
 */
public abstract class CountGateCallback extends RequestListenerAdapter {

    int threshold = 2;
    int count = 0;

    public CountGateCallback(int threshold) {
        if (this.threshold > 0) {
            this.threshold = threshold;
        }
    }

    @Override
    public void onLoadFailure(RequestScheduler scheduler, boolean isStickyLoadPage) {
        count++;
        if (count == threshold) {
            onThresholdReached();
        }
    }

    protected abstract void onThresholdReached();
}
