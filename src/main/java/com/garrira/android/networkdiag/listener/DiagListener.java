package com.garrira.android.networkdiag.listener;

/**
 * Receives the start, success, failure and finish events, each with an optional message.
 */
public interface DiagListener {
    void onStart();

    void onStart(String msg);

    void onSuccess();

    void onSuccess(String msg);

    void onFailure();

    void onFailure(String msg);

    void onFinish();

    void onFinish(String msg);
}
