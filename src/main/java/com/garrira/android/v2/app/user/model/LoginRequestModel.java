package com.garrira.android.v2.app.user.model;

/**
 * The fields of one password login, in the order the login page hands them on.
 */
public class LoginRequestModel {
    public String userName;
    public String password;
    public String validNum;
    public String loginFlag;
    public String deviceKey;
    public String deviceInfo;

    public LoginRequestModel(String userName, String password, String validNum, String loginFlag, String deviceKey, String deviceInfo) {
        this.userName = userName;
        this.password = password;
        this.validNum = validNum;
        this.loginFlag = loginFlag;
        this.deviceKey = deviceKey;
        this.deviceInfo = deviceInfo;
    }
}
