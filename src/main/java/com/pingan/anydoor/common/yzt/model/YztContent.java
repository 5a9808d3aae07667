package com.pingan.anydoor.common.yzt.model;

/**
 * The silent-download config server's answer: a code ("0" on success) and its body.
 */
public class YztContent {

    private String code;

    private YztBody body;

    public String getCode() {
        return code;
    }

    public YztBody getBody() {
        return body;
    }
}
