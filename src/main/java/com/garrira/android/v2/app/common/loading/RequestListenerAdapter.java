package com.garrira.android.v2.app.common.loading;

/**
 * No-op implementation of LoadListener so that callers override only the callbacks they need.
 */
public class RequestListenerAdapter implements LoadListener {

    public RequestListenerAdapter() {
    }

    @Override
    public void onLoadSuccess(RequestScheduler requester, RequestTask result, boolean finish) {
    }



    /**
     * @param requester 任务发起者
     * @param cancelled 是否取消了
     */
    @Override
    public void onLoadFailure(RequestScheduler requester, boolean cancelled){
    }

    /**
     * @param requester 任务发起者
     * @param stop 是否停止
     */
    protected void onCancelled(RequestScheduler requester, boolean stop) {
    }

}
