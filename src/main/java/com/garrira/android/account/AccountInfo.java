/*
 * Holds one account's status flags as strings, where "1" marks a step as done, together with VIP
 * group, login and session fields that other code fills in. Most accessors after the core ones are
 * aliases that read or write the same few fields. checkTradeAuth uses a bit mask over the
 * real-name and card-binding flags to decide whether to block a trade with a dialog that can route
 * to the investment preparation screen. The safe-keyboard checks read the global user's
 * SecurityFlags rather than this object.
 */
package com.garrira.android.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.common.component.GlobalApp;

import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {
    public String lastLoginDate = "";

    /**
     * isVerified treats only the exact string "1" as verified; the default "0", null or any other
     * value counts as not verified.
     */
    public String verifyState = "0";
    public String sessionToken = "";

    private String emailVerifyStatus = "0"; // 邮箱是否验证
    private String securityQuestionStatus = "0"; // 是否安全问题
    private String nameAuthStatus = "0"; // 是否实名认证
    /**
     * Unlike the other status fields, the card-binding flag starts at "-1". checkTradeAuth only
     * tests for "1", so "-1" and "0" both count as unbound.
     */
    private String cardBindStatus = "-1"; // 是否绑定银行卡
    private String riskVerifyStatus = "0"; // 是否风险测评
    private String tradingPasswordStatus = "0"; // 是否设置交易密码

    private String spareStatus = "0";

    private String vipGroup = "RANK_01"; // VIP组，默认为VIP第1级
    private String v8RiskStatus = "0"; // v8风险值，默认为未风险测评

    public String newUser;
    /**
     * setVipGroup derives this value, but UserSession.updateFromEntity also writes it directly, so
     * it can disagree with vipGroup.
     */
    public String vipFlag;
    private String expiredTime = "";

    private String accountName;

    private String accountEmail;

    public String nationality;
    private String faceStatus;
    private String forceSetTradingPwd;
    private String status;
    private String selectedCardId;

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public void setEmailVerifyStatus(String emailVerifyStatus) {
        this.emailVerifyStatus = emailVerifyStatus;
    }

    public String getSecurityQuestionStatus() {
        return securityQuestionStatus;
    }

    public void setSecurityQuestionStatus(String securityQuestionStatus) {
        this.securityQuestionStatus = securityQuestionStatus;
    }

    public String getNameAuthStatus() {
        return nameAuthStatus;
    }

    public void setNameAuthStatus(String nameAuthentication) {
        this.nameAuthStatus = nameAuthentication;
    }

    public String getCardBindStatus() {
        return cardBindStatus;
    }

    public void setCardBindStatus(String cardBindStatus) {
        this.cardBindStatus = cardBindStatus;
    }

    public String getRiskVerifyStatus() {
        return riskVerifyStatus;
    }

    public void setRiskVerifyStatus(String riskVerifyStatus) {
        this.riskVerifyStatus = riskVerifyStatus;
    }

    public String getTradingPasswordStatus() {
        return tradingPasswordStatus;
    }

    public void setTradingPasswordStatus(String tradingPasswordStatus) {
        this.tradingPasswordStatus = tradingPasswordStatus;
    }

    public void setVerifyState(String verifyState) {
        this.verifyState = verifyState;
    }

    public boolean isVerified() {
        return "1".equals(this.verifyState);
    }

    public String getVipGroup() {
        return vipGroup;
    }

    /**
     * An empty group falls back to the first rank. vipFlag is "0" only for "RANK_01": for example
     * "RANK_03" stores vipFlag "1", while an empty value stores "RANK_01" and "0".
     */
    public void setVipGroup(String vipGroup) {
        if (StringUtils.isNotEmpty(vipGroup)) {
            this.vipGroup = vipGroup;
            this.vipFlag = "RANK_01".equals(vipGroup) ? "0" : "1";
        } else {
            this.vipGroup = "RANK_01";
            this.vipFlag = "0";
        }
    }

    public String getV8RiskStatus() {
        return v8RiskStatus;
    }

    public void setV8RiskStatus(String v8RiskStatus) {
        this.v8RiskStatus = v8RiskStatus;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    /**
     * The getters and setters from here through getVipRank are aliases. Each forwards to a core
     * accessor, so every name for a field sees the same value.
     */
    public String getNameAuthentication() {
        return getNameAuthStatus();
    }

    public String getRealNameStatus() {
        return getNameAuthStatus();
    }

    public String getNameAuthFlag() {
        return getNameAuthStatus();
    }

    public String getNameVerifyStatus() {
        return getNameAuthStatus();
    }

    public String getRealNameFlag() {
        return getNameAuthStatus();
    }

    public void setNameAuthentication(String nameAuthentication) {
        setNameAuthStatus(nameAuthentication);
    }

    public String getProtectionStatus() {
        return getSecurityQuestionStatus();
    }

    public String getSafeQuestionFlag() {
        return getSecurityQuestionStatus();
    }

    public String getBankAuthentication() {
        return getCardBindStatus();
    }

    public void setBankCardStatus(String cardBindStatus) {
        setCardBindStatus(cardBindStatus);
    }

    public void setFinanceCardStatus(String cardBindStatus) {
        setCardBindStatus(cardBindStatus);
    }

    public String getTradePasswordStatus() {
        return getTradingPasswordStatus();
    }

    public String getPasswordFlag() {
        return getTradingPasswordStatus();
    }

    public String getRiskStatus() {
        return getV8RiskStatus();
    }

    public void setRiskStatus(String v8RiskStatus) {
        setV8RiskStatus(v8RiskStatus);
    }

    public String getVipRank() {
        return getVipGroup();
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setFaceStatus(String faceStatus) {
        this.faceStatus = faceStatus;
    }

    public void setForceSetTradingPwd(String forceSetTradingPwd) {
        this.forceSetTradingPwd = forceSetTradingPwd;
    }

    /**
     * The server's force flag "1" asks for a trading password right after login.
     */
    public boolean needSetTradingPassword() {
        return "1".equals(forceSetTradingPwd);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccountStatus() {
        return getStatus();
    }

    public String getInvestStatus() {
        return getStatus();
    }

    public String getSelectedCardId() {
        return selectedCardId;
    }

    public void setSelectedCardId(String selectedCardId) {
        this.selectedCardId = selectedCardId;
    }

    /**
     * Both keyboard checks ignore this instance and read GlobalApp.user. When that user has no
     * flags set, getSecurityFlags returns a fresh object, so both checks return false.
     */
    public boolean isAllowedSafeKeyboard() {
        return GlobalApp.user.getSecurityFlags().isEnabled();
    }

    public boolean isSafeKeyboardSet() {
        return GlobalApp.user.getSecurityFlags().isOneGroup();
    }

    /**
     * nameAuthStatus is written under "nameAuthentication" and newUser under "isNewUser".
     * org.json's put drops a key whose value is null, so a null newUser or status leaves that key
     * out. If a put throws, the stack trace is printed and the keys added so far are still
     * returned.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("lastLoginDate", lastLoginDate).put("emailVerifyStatus", emailVerifyStatus)
                .put("securityQuestionStatus", securityQuestionStatus).put("nameAuthentication", nameAuthStatus)
                .put("cardBindStatus", cardBindStatus).put("riskVerifyStatus", riskVerifyStatus)
                .put("tradingPasswordStatus", tradingPasswordStatus).put("vipGroup", vipGroup)
                .put("v8RiskStatus", v8RiskStatus).put("expiredTime", expiredTime).put("isNewUser", newUser)
                .put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        // Lists the same fields as toJsonString without newUser and status, each in single quotes;
        // a null value prints as null.
        return "{" + "lastLoginDate='" + lastLoginDate + '\'' + ", emailVerifyStatus='" + emailVerifyStatus + '\''
                + ", securityQuestionStatus='" + securityQuestionStatus + '\'' + ", nameAuthentication='"
                + nameAuthStatus + '\'' + ", cardBindStatus='" + cardBindStatus + '\'' + ", riskVerifyStatus='"
                + riskVerifyStatus + '\'' + ", tradingPasswordStatus='" + tradingPasswordStatus + '\''
                + ", vipGroup='" + vipGroup + '\'' + ", v8RiskStatus='" + v8RiskStatus + '\'' + ", expiredTime='"
                + expiredTime + '\'' + '}';
    }

    /**
     * 未完成实名认证或绑卡时弹窗提示，弹窗时返回 true
     */
    public boolean checkTradeAuth(final Context context, int trigger, Bundle bundle) {

        // Nothing is blocked once both the real-name and card flags are exactly "1", whatever the
        // trigger.
        if ("1".equals(nameAuthStatus) && "1".equals(cardBindStatus)) {
            return false;
        }

        // The real-name message is the default. It is swapped for the card message only when the
        // real-name check is off or already passed. Traces: trigger 3 with name "1" and card "0"
        // shows the card dialog; trigger 2 with name "0" and card "1" returns false; trigger 1
        // with name "0" shows the real-name dialog; trigger 0 always returns false.
        String text = "您未完成实名认证，无法进行交易";
        String action = "立即认证";
        // trigger 第1位检查实名认证，第2位检查绑卡
        if ((trigger & 1) == 0 || "1".equals(nameAuthStatus)) {
            if ((trigger & 2) == 0 || "1".equals(cardBindStatus)) {
                return false;
            }
            text = "您未完成绑卡，无法进行交易";
            action = "立即绑卡";
        }

        // The listener is an anonymous class, so it reads final copies of the context and bundle.
        final Bundle fbundle = bundle;
        final Context fcontext = context;
        AlertHelper.newBuilder(context).setMessage(text).setButtons("取消", action)
            .setListener(new AlertHelper.AlertActionListener() {
                @Override
                public void onAlertAction(AlertBuilder builder, int buttonId) {
                    // Only button id 4 leads to navigation; any other id does nothing here.
                    if (buttonId == 4) {
                        RouteFacade.goInvestPrepareActivity(fcontext, Intent.FLAG_ACTIVITY_SINGLE_TOP, fbundle);
                    }
                }
            }).show();
        // true means a dialog was shown, whichever button the user taps later, so a true result
        // tells the caller the trade was blocked.
        return true;
    }

    /**
     * This overload and the intercept aliases pass a null bundle to the route.
     */
    public boolean checkTradeAuth(final Context context, int trigger) {
        return this.checkTradeAuth(context, trigger, null);
    }

    public boolean intercept(Context context, int trigger) {
        return checkTradeAuth(context, trigger);
    }

    public boolean interceptAccess(Context context, int trigger) {
        return checkTradeAuth(context, trigger);
    }

}
