package com.garnonia.hyperion.core.hfhybird;

/**
 * The page's JavaScript functions that answer one bridge call: success and failure.
 */
public class HFJsCallbackParam {

    private final String successCallback;
    private final String failCallback;

    public HFJsCallbackParam(String successCallback, String failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
    }

    public String getSuccessCallback() {
        return successCallback;
    }

    public String getFailCallback() {
        return failCallback;
    }
}
