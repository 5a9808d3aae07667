/*
 * Groups the user profile reply into nested sections: basic user info, current status texts, KYC
 * display texts, account security states, a VIP overview, a token description and message
 * subscription labels, plus an address count. Each section is a plain static class with public
 * fields. A section missing from the reply stays null, so a reader checks a section before using
 * its fields.
 */
package com.garrira.android.v2.app.api.entity.user;

import com.garrira.android.v2.base.net.model.JsonModel;

public class UserInfoDataModel extends JsonModel {

    public UserInfo userInfo;
    public CurrentUserStatus currentUserStatus;
    public KycInfo kycInfo;
    public AccountSecurity accountSecurity;
    public UserOverviewDTO userOverviewDTO;
    public TokenInfo tokenInfo;
    public MsgSubscribeInfo msgSubscribeInfo;
    /**
     * Kept as text, not a number, so it is parsed before any numeric comparison.
     */
    public String totalAddressCount;

    /**
     * Both security items share the Status shape declared below.
     */
    public static class AccountSecurity {
        public Status nameAuthentication;
        public Status cardBind;
    }

    public static class CurrentUserStatus {
        public String nameAuthentication;
        public String cardBindStatus;
        public String tradingPasswordStatus;
        public String securityQuestionStatus;
        public String faceStatus;
    }

    public static class KycInfo {
        public String kycLabelDisplay;
        public String statusDisplay;
        public String nutsSmartfortuneTips;
        public String riskVerifyExpiryDate;
        public String overemphasize;
    }

    public static class Status {
        public String status;
        public String remark;
        public String cardCounts;
    }

    public static class TokenInfo {
        public String tokenDesc;
    }

    public static class UserInfo {
        public String fullName;
        public String mobileNoSecret;
        public String userName;
        /**
         * This is the only boolean in the reply, and a missing key leaves it false.
         */
        public boolean sksVisible;
        public String sksRightSchemalUrl;
        public String h5RightSchemalUrl;
        public String scheamUrl;
        public String level;
        public String avatarStatus;
        public String headUrl;
    }

    public static class UserOverviewDTO {
        public String vipExpiredPrompt;
        public String vipGroup;
    }

    public static class MsgSubscribeInfo {
        public String msgSubscribeLabelDisplay;
        public String subLabelDisplay;
    }
}
