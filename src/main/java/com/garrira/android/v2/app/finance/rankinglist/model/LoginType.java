/*
 * Two login modes, each pairing a numeric code with a text label.
 */
package com.garrira.android.v2.app.finance.rankinglist.model;

public enum  LoginType {

    ANONYMOUS(0,"anonymous"),
    LOGIN(1,"needLogin"),
    ;
    int code;
    String label;

    LoginType(int i, String anonymous) {
        this.code = i;
        this.label = anonymous;
    }

}
