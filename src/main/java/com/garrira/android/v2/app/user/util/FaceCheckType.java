/*
 * Lists the face-check scenes, each with a string code from "0" to "4" and a description; getCode
 * gives the code that FaceCheckHelper compares against.
 */
package com.garrira.android.v2.app.user.util;

public enum FaceCheckType {
    FACE_CHECK_FOR_LOGIN("0", "人脸登陆"),
    FACE_CHECK_FOR_SETTING("1", "设置人脸登录"),
    FACE_CHECK_FOR_EXCHANGE("2", "人脸识别换卡"),
    FACE_CHECK_FOR_BANK_UPDATE("3", "快捷绑卡额度升级"),
    FACE_CHECK_FOR_ASSET_CONTROL("4", "资金控制权优化");

    private String code;
    private String description;

    FaceCheckType(String code, String description) {
        this.code = code;
        this.description = description;
    }     public String getCode() {
        return code;
    }
}
