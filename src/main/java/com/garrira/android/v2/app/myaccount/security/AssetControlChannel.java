/*
 * Maps each asset-control channel to a string code and a Chinese label. The codes run from "1" to
 * "18", one per constant in declaration order.
 */
package com.garrira.android.v2.app.myaccount.security;

public enum AssetControlChannel {
    CHANNEL_OTP("1", "手机OTP"),
    CHANNEL_OTP_FACE("2", "手机OTP+人脸识别"),
    CHANNEL_OTP_SEC_ANSWER("3", "手机OTP+安保"),
    CHANNEL_CHINAPAY("4", "卡密"),
    CHANNEL_OTP_IDNO("5", "手机OTP+证件号"),
    CHANNEL_TOKEN_IDNO("6", "手机令牌+证件号"),
    CHANNEL_TOKEN("7", "手机令牌"),
    CHANNEL_TOKEN_SEC_ANSWER("8", "手机令牌+安保"),
    CHANNEL_OTP_TRADING_PASSWORD("9", "手机OTP+交易密码"),
    CHANNEL_SEC_ANSWER_TRADING_PASSWORD("10", "安保+交易密码"),
    CHANNEL_ARTIFISERVICE("11", "人工服务单"),
    CHANNEL_TRADING_PASSWORD("12", "交易密码"),
    CHANNEL_TOKEN_TRADING_PASSWORD("13", "手机令牌+交易密码"),
    CHANNEL_UNABLE_SET_TRADING_PASSWORD("14", "绑卡中无法设置交易密码"),
    CHANNEL_VOICE_OTP_SEC_ANSWER("15", "语音OTP+安保"),
    CHANNEL_VOICE_OTP_IDNO_FACE("16", "语音OTP+证件号+人脸"),
    CHANNEL_TOKEN_IDNO_FACE("17", "手机令牌+证件号+人脸"),
    CHANNEL_VOICE_OTP_TRADING_PASSWORD("18", "语音OTP+交易密码");

    private String code;
    private String label;

    public String getCode() {
        return code;
    }

    /**
     * getValue returns the same code as getCode; neither exposes the label.
     */
    public String getValue() {
        return getCode();
    }

    AssetControlChannel(String code, String label) {
        this.code = code;
        this.label = label;
    }
}
