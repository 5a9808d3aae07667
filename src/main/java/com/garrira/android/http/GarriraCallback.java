/*
 * Adapts Retrofit's Callback. success wraps the Response in HttpResponse2 for onSuccess, failure
 * wraps the RetrofitError in HttpError for onFailure, and afterResponse then runs in a finally
 * block either way. Exceptions thrown by the handler or by afterResponse are logged through
 * HttpLog and never reach Retrofit.
 */
package com.garrira.android.http;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class GarriraCallback<T> implements Callback<T> {
    private boolean isCanceled;

    /**
     * Only sets the flag; success and failure do not read it, so handlers must check isCanceled
     * themselves.
     */
    public void cancel() {
        this.isCanceled = true;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    @Override
    public void success(T t, Response response) {
        try {
            onSuccess(t, new HttpResponse2(response));
        } catch (Exception e) {
            HttpLog.logError("Http success callback failed", e);
        } finally {
            try {
                afterResponse();
            } catch (Exception e) {
                HttpLog.logError("Http success afterResponse failed", e);
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        try {
            onFailure(new HttpError(error));
        } catch (Exception e) {
            HttpLog.logError("Http failure callback failed", e);
        } finally {
            try {
                afterResponse();
            } catch (Exception e) {
                HttpLog.logError("Http failure afterResponse failed", e);
            }
        }
    }

    protected abstract void onSuccess(T t, HttpResponse2 response);

    protected abstract void onFailure(HttpError error);

    /**
     * Called after a response.
     */
    public void afterResponse() {
    }
}
