package com.garrira.android.v2.base.net;

/**
 * Outcome of one HTTP call as the callbacks see it: the request URL, the HTTP status (-101 when no
 * response came back at all), the error message and the response body, if any.
 */
public class NetResponse {

    private String url = "";

    private int statusCode;

    private String message = "";

    private String content;

    public NetResponse() {
    }

    public NetResponse(String url, int statusCode, String message) {
        this.url = url;
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getCode() {
        return statusCode;
    }

    public int getHttpCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public String getStatus() {
        return String.valueOf(statusCode);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getRequest() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getResponseBody() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
