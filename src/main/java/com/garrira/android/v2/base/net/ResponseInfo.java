package com.garrira.android.v2.base.net;

/**
 * The envelope of a server answer without its result: code ("0000" for success), message, and
 * the finer result code (the envelope's subcode).
 */
public class ResponseInfo {

    private final String code;

    private final String message;

    private final String resultCode;

    public ResponseInfo(String code, String message, String resultCode) {
        this.code = code;
        this.message = message;
        this.resultCode = resultCode;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return message;
    }
}
