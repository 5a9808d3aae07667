/*
 * Callback for a scheduler's outcome: success with task and cache origin, or failure.
 */
package com.garrira.android.v2.app.common.loading;

public interface LoadListener {
    public void onLoadSuccess(RequestScheduler presenter, RequestTask task, boolean fromCache);

    public void onLoadFailure(RequestScheduler presenter, boolean cancelledByContext);
}
