package com.garrira.android.v2.base.net.callback;

import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.v2.base.net.StringCallback;

import jv.framework.http.JVHttpRequestInterface;
import jv.framework.model.JVRequestModel;

/**
 * A callback that ApiClient tells, on the main thread, once its request's parameters are final
 * and the request is on its way. It reports the request of a JV page to the page: its start, its
 * reply or failure, and then its end.
 */
public class ParamMapCallback<T> extends StringCallback<T> {
    private final JVHttpRequestInterface requestInterface;
    private final JVRequestModel requestModel;

    public ParamMapCallback(JVHttpRequestInterface requestInterface, JVRequestModel requestModel) {
        this.requestInterface = requestInterface;
        this.requestModel = requestModel;
    }

    public void beforeRequest() {
        if (requestInterface != null) {
            requestInterface.requestStart(requestModel);
        }
    }

    @Override
    protected void onSuccess(T t, HttpResponse2 response) {
        if (requestInterface != null) {
            requestInterface.requestDidFinished(response.getUrl(), t, response.getStatus(), null, requestModel);
            requestInterface.requestAllFinished(response.getUrl(), t, response.getStatus(), null, requestModel);
        }
    }

    @Override
    protected void onFailure(HttpError error) {
        if (requestInterface != null) {
            int status = error.getResponse() != null ? error.getResponse().getStatus() : 0;
            String body = error.getBody() != null ? String.valueOf(error.getBody()) : error.getMessage();
            requestInterface.requestDidFailed(error.getUrl(), status, body, requestModel);
            requestInterface.requestAllFinished(error.getUrl(), null, status, error.getMessage(), requestModel);
        }
    }
}
