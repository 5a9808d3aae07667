package com.tencent.tauth;

/** Stand-in for the QQ open SDK's error (outside SDK): a code and a message. */
public class UiError {

    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
