/*
 * Links network callbacks to RequestTasks. ListenerRequest writes each success or failure into its
 * task, and after the response hands the task once to onRequestResult, which subclasses implement.
 * setRequest lets an owner swap or detach the task; with null, every callback leaves tasks alone.
 */
package com.garrira.android.v2.app.common.loading;

import android.app.Activity;

import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

public interface RequestListener {

    public void onRequestResult(RequestListener listener, RequestTask requestTask);

    public void setRequest(RequestTask requestTask);

    public abstract static class ListenerRequest<T extends JsonModel> extends ResponseCallback<T>
            implements RequestListener {
        private RequestTask request;

        public ListenerRequest(Activity activity, RequestTask requestTask) {
            // The task's tipsEnabled and maskView configure the loading options handed to
            // ResponseCallback.
            super(new LoadingOptions(activity).setEnabled(requestTask.tipsEnabled).setMaskView(requestTask.maskView));
            request = requestTask;
        }

        public void setRequest(RequestTask requestTask) {
            request = requestTask;
        }

        @Override
        public void onMappSuccess(T response, ResponseInfo responseInfo) {
            if (request != null) {
                // Passes false, so FLAG_CACHE is never set here. responseInfo is stored as data
                // only when the task has none yet.
                request.setResultWithFlag(response, request.getData() == null ? responseInfo : null, false);
            }
        }

        @Override
        public void onMappFailure(T response, ResponseInfo responseInfo) {
            if (request != null) {
                request.setResult(response, request.getData() == null ? responseInfo : null);
            }
        }

        @Override
        public void onFailure(NetResponse res) {
            super.onFailure(res);
            if (request != null) {
                // A transport failure records the NetResponse as the result, marks FAIL and keeps
                // any existing data.
                request.setResult(res, null);
            }
        }

        @Override
        public void afterResponse() {
            super.afterResponse();
            if (request != null) {
                // Cleared after delivery, so a repeated afterResponse does not deliver the task
                // twice.
                onRequestResult(this, request);
                request = null;
            }
        }
    }
}
