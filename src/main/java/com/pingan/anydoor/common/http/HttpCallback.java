package com.pingan.anydoor.common.http;

/**
 * Answer of a panel request made through HttpClient2, given on the main thread.
 */
public interface HttpCallback {

    void onSuccess(String content);

    void onFailure(Throwable error, String content);

}
