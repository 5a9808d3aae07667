package com.pingan.anydoor.module.banner.model;

/** The banner answer: code ("0" on success) and body. */
public class BannerContent {

    public String code;
    public BannerBody body;

    public String getCode() {
        return code;
    }

    public BannerBody getBody() {
        return body;
    }
}
