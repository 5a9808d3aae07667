/*
 * A login response whose user info splits into an overview block and a status block, with lock and
 * failure counters at the top level and an optional failure record. getLoginJsonDataModel turns it
 * into a LoginJsonDataModel: it builds new nested overview, status and failure objects and copies
 * the fields across by name. The top-level counters stay strings, while Failed keeps its count as
 * an int.
 */
package com.garrira.android.v2.app.api.entity.mergelogin;

import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.base.net.model.JsonModel;

public class MergeLoginJsonDataModel extends JsonModel {

    public UserInfo userInfo;
    public Failed failed;
    public String resultId;

    public String type;
    public String time;
    public String status;
    public String lockCount;
    public String failedCount;
    public String lockHour;
    public String maskMobileNo;

    public static class UserInfo {

        public UserOverview userOverview;
        public CurrentUserStatus currentUserStatus;


        public static class UserOverview {

            public String mobileNo;
            public String username;
            public String v8RiskStatus;
            public String name;
            public String userId;
            public String lastLoginTime;
            public String vipGroup;
            public String gender;
            public String lastLoginSource;

            public String isNewUser;
            public String expiredTime;
        }

        public static class CurrentUserStatus {

            public String emailVerifyStatus;
            public String securityQuestionStatus;
            public String riskVerifyStatus;
            public String tradingPasswordStatus;
            public String cardBindStatus;
            public String nameAuthentication;
            public String isPeRiskVerifyStatus;
        }



    }

    public static class Failed {
    	
    	/**
    	 * Unlike the top-level failedCount string, this is an int, so it reads 0 on a freshly
    	 * constructed instance that never had it set.
    	 */
    	public int failedCount;
        public String reason;
    }


    /**
     * Builds the target's nested objects before copying, so no write goes through a null target.
     * It then reads userInfo.userOverview and userInfo.currentUserStatus without checks, so
     * userInfo and both of its blocks must be non-null, or the call throws NullPointerException.
     */
    public LoginJsonDataModel getLoginJsonDataModel() {
        LoginJsonDataModel loginJsonDataModel = new LoginJsonDataModel();

        loginJsonDataModel.userOverview = new LoginJsonDataModel.UserOverview();
        loginJsonDataModel.currentUserStatus = new LoginJsonDataModel.CurrentUserStatus();

        // The target's failed object is always allocated, even when this response has no failure
        // record, so callers of the result never see a null failed.
        loginJsonDataModel.failed = new LoginJsonDataModel.Failed();

        loginJsonDataModel.resultId = resultId;

        loginJsonDataModel.type = type;
        loginJsonDataModel.time = time;
        loginJsonDataModel.status = status;
        loginJsonDataModel.lockCount = lockCount;
        loginJsonDataModel.failedCount = failedCount;
        loginJsonDataModel.lockHour = lockHour;

        // Only field values are copied into the new nested objects, so the result never shares a
        // UserOverview or CurrentUserStatus instance with this model.
        loginJsonDataModel.userOverview.username = userInfo.userOverview.username;
        loginJsonDataModel.userOverview.v8RiskStatus = userInfo.userOverview.v8RiskStatus;
        loginJsonDataModel.userOverview.name = userInfo.userOverview.name;
        loginJsonDataModel.userOverview.userId = userInfo.userOverview.userId;
        loginJsonDataModel.userOverview.vipGroup = userInfo.userOverview.vipGroup;
        loginJsonDataModel.userOverview.gender = userInfo.userOverview.gender;
        loginJsonDataModel.userOverview.lastLoginSource = userInfo.userOverview.lastLoginSource;
        loginJsonDataModel.userOverview.mobileNo = userInfo.userOverview.mobileNo;
        loginJsonDataModel.userOverview.lastLoginTime = userInfo.userOverview.lastLoginTime;
        loginJsonDataModel.userOverview.isNewUser = userInfo.userOverview.isNewUser;
        loginJsonDataModel.userOverview.expiredTime = userInfo.userOverview.expiredTime;

        loginJsonDataModel.currentUserStatus.emailVerifyStatus = userInfo.currentUserStatus.emailVerifyStatus;
        loginJsonDataModel.currentUserStatus.securityQuestionStatus = userInfo.currentUserStatus.securityQuestionStatus;
        loginJsonDataModel.currentUserStatus.riskVerifyStatus = userInfo.currentUserStatus.riskVerifyStatus;
        loginJsonDataModel.currentUserStatus.tradingPasswordStatus = userInfo.currentUserStatus.tradingPasswordStatus;
        loginJsonDataModel.currentUserStatus.cardBindStatus = userInfo.currentUserStatus.cardBindStatus;
        loginJsonDataModel.currentUserStatus.nameAuthentication = userInfo.currentUserStatus.nameAuthentication;
        loginJsonDataModel.currentUserStatus.isPeRiskVerifyStatus = userInfo.currentUserStatus.isPeRiskVerifyStatus;


        // When this response has no failure record, the target's failed object stays as newly
        // constructed instead of taking values from a null source.
        if( failed != null ){
            loginJsonDataModel.failed.failedCount = failed.failedCount;
            loginJsonDataModel.failed.reason = failed.reason;
        }

        return loginJsonDataModel;
    }
}
