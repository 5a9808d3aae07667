package com.pingan.anydoor.module.app.model;

/** The app list answer: code ("0" on success) and body. */
public class AppContent {

    public String code;
    public Appdata body;

    public String getCode() {
        return code;
    }

    public Appdata getBody() {
        return body;
    }
}
