package com.garrira.android.v2.app.myaccount.model;

/**
 * The account settings, password and personal-info pages read this model; UserInfoLoader fills it
 * from the user-info response. The html texts start empty so that a page drawn before the first
 * answer shows nothing.
 */
public class AccountModel {
    public String headUrl;
    public String fullName;
    public String mobileNo;
    public String userName;
    public boolean sksVisible;
    public String sksRightSchemaUrl;
    public String h5RightSchemaUrl;
    public String schemaUrl;
    public String level;
    public String nameStatusHtml = "";
    public String vipExpiredPrompt;
    public String vipGroupName;
    public String tradingPasswordStatus;
    public String tradingPasswordHtml = "";
    public String securityQuestionHtml = "";
    public String tokenDesc = "";
    public String phoneTokenTips;
    public boolean hasToken;
    public String faceStatus;
    public boolean hasKyc;
    public String kycLabel;
    public String kycStatusDisplay;
    public String nutsTips;
    public String riskExpiryDate;
    public String overemphasize;
    public String nameAuthStatus;
    public String nameAuthHtml = "";
    public String cardBindHtml = "";
    public String addressCount;
    public String msgSubscribeLabel;
    public String msgSubLabel;
}
