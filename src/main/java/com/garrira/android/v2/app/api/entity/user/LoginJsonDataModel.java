/*
 * Login reply: a user overview, current status flags, a failure block, and top-level fields such
 * as result id, lock and failure counts, phone, avatar and cookie user name. All fields are
 * public, and every leaf value is a string except the failure count inside Failed.
 */
package com.garrira.android.v2.app.api.entity.user;

import com.garrira.android.v2.base.net.model.JsonModel;

public class LoginJsonDataModel extends JsonModel {

    public UserOverview userOverview;
    public CurrentUserStatus currentUserStatus;
    public Failed failed;
    public String resultId;
    public String type;
    public String time;
    public String status;
    public String lockCount;
    /**
     * A string here, while Failed.failedCount is an int. The two are separate keys at different
     * depths.
     */
    public String failedCount;
    public String lockHour;
    public String maskMobileNo;
    public String avatarUrl;
    public String cookieUserName;
    public String partyNo;

    public static class UserOverview {
        public String username;
        public String v8RiskStatus;
        public String name;
        public String userId;
        public String lastLoginTime;
        public String vipGroup;
        public String gender;
        public String lastLoginSource;
        public String mobileNo;
        public String isNewUser;
        public String expiredTime;
        public String nationality;
    }

    /**
     * Every status field is a string, so compare them by text.
     */
    public static class CurrentUserStatus {
        public String emailVerifyStatus;
        public String securityQuestionStatus;
        public String riskVerifyStatus;
        public String tradingPasswordStatus;
        public String cardBindStatus;
        public String nameAuthentication;
        public String isPeRiskVerifyStatus;
        public String faceStatus;
        public String isForceSetTradingPwd;
        public String passwordPower;
    }

    public static class Failed {
        /**
         * An int, so a missing key reads as 0.
         */
        public int failedCount;
        public String reason;
    }
}
