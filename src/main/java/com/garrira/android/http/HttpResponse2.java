/*
 * Wraps a Retrofit Response and forwards URL, status, headers and body to it.
 */
package com.garrira.android.http;

import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class HttpResponse2 {
    Response response;

    public HttpResponse2(Response response) {
        this.response = response;
    }

    public String getUrl() {
        return this.response.getUrl();
    }

    /**
     * getCode, getStatusCode and getStatus all return the same HTTP status code.
     */
    public int getCode() {
        return getStatus();
    }

    public int getStatusCode() {
        return getStatus();
    }

    public int getStatus() {
        return this.response.getStatus();
    }

    public List<Header> getHeaders() {
        return this.response.getHeaders();
    }

    public TypedInput getBody() {
        return this.response.getBody();
    }

}
