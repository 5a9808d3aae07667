/*
 * Runs local page loads and saves as requests. Each request submits a PageRunnable that restores
 * or persists the PageInfo attached to its task, then posts the outcome. loadMode is fixed at
 * construction and decides between restore and persist for every request.
 */
package com.garrira.android.finanace.saxo.model;

import android.content.Context;

import com.garrira.android.finanace.saxo.model.entity.PageInfo;
import com.garrira.android.finanace.saxo.model.entity.SaxoPageData;
import com.garrira.android.v2.app.common.loading.LoadingRequestPresenter;
import com.garrira.android.v2.app.common.loading.RequestTask;

/**
 * 请求任务：与本地数据绑定的页面数据加载和保存
 */
public class SaxoPageTask extends LoadingRequestPresenter {
    private boolean loadMode;

    public SaxoPageTask(Context activity, boolean loadMode) {
        super(activity);
        this.loadMode = loadMode;
    }

    public boolean isLoadMode() {
        return loadMode;
    }

    @Override
    protected boolean sendRequest(int requestId, RequestTask task) {
        // Every request counts as started, and the work happens later when the runnable runs.
        submit(new PageRunnable(task, isLoadMode()));
        return true;
    }

    @Override
    protected boolean handleResponse(Object result, RequestTask task, boolean fromCache) {
        return false;
    }

    class PageRunnable implements Runnable {
        RequestTask result;
        boolean isLoad;

        PageRunnable(RequestTask result, boolean isLoad) {
            this.result = result;
            this.isLoad = isLoad;
        }

        @Override
        public void run() {
            if (SaxoPageTask.this.isRunning() || SaxoPageTask.this.isReleased()) {
                return;
            }
            boolean status = false;
            Object data = result == null ? null : result.getData();
            if (data instanceof PageInfo) {
                PageInfo info = (PageInfo) data;
                if (isLoad) {
                    status = info.restore();
                    // A failed restore that leaves no data still gives the page an empty
                    // SaxoPageData, so later getData calls find an object.
                    if (!status && info.getData() == null) {
                        info.setData(new SaxoPageData());
                    }
                } else {
                    status = info.persist();
                }
            }
            // Success posts the result with the flag set. A failure, including a task without a
            // PageInfo, posts a plain null result.
            if (status) {
                result.setResultWithFlag(null, null, true);
            } else {
                result.setResult(null, null);
            }
            postResult(result);
        }
    }
}
