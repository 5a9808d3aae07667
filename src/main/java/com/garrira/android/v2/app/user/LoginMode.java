/*
 * Names the two login modes, each carrying the string that the login request sends as its mode
 * value.
 */
package com.garrira.android.v2.app.user;

public enum LoginMode {
    LOGIN_MODE_USERNAME(""),
    LOGIN_MODE_PHONE("2");
    String value;

    LoginMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
