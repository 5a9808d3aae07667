package com.garnonia.hyperion.core.hfhybird;

/**
 * The answer to a bridge call, posted on the event bus: code 1001 runs the call's success
 * callback, any other its failure callback, with result appended, e.g. "('ok')".
 */
public class HFHybridEvent {

    public static final int CODE_SUCCESS = 1001;
    private final HFJsCallbackParam param;
    private final int code;
    private final String result;

    public HFHybridEvent(HFJsCallbackParam param, int code, String result) {
        this.param = param;
        this.code = code;
        this.result = result;
    }

    public HFJsCallbackParam getParam() {
        return param;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }
}
