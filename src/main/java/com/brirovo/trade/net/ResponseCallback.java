package com.brirovo.trade.net;

/** Answer of one trade-service request, on the main thread. */
public interface ResponseCallback {

    void onSuccess(String body);

    /** code is the HTTP status, or -1 when no answer came. */
    void onFailure(int code, String message);
}
