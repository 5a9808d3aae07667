/*
 * Wraps a RetrofitError and forwards body, message and URL to it.
 */
package com.garrira.android.http;

import retrofit.RetrofitError;

public class HttpError {
    RetrofitError error;

    public HttpError(RetrofitError error) {
        this.error = error;
    }

    public Object getBody() {
        return error.getBody();
    }

    public String getMessage() {
        return error.getMessage();
    }

    /**
     * Returns null when the error carries no HTTP response, as with a network failure; otherwise
     * the response is wrapped in HttpResponse2.
     */
    public HttpResponse2 getResponse() {
        return error.getResponse() == null ?
                null : new HttpResponse2(error.getResponse());
    }

    public String getUrl() {
        return error.getUrl();
    }
}
