/*
 * Requests the user's profile data and copies it into a shared AccountModel. loadUserInfo builds a
 * JSON body from the current session and device identifiers. On success it calls applyUserInfo
 * before notifying the RequestCallback, so the model is already filled when onSuccess runs.
 * applyUserInfo turns status codes into display strings, many of them HTML font snippets, and
 * falls back to the session's AccountInfo when the response leaves a field empty. reportEvent is a
 * separate static helper that sends an analytics event.
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;
import android.text.TextUtils;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.account.UserSession;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.v2.app.api.entity.user.UserInfoDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.myaccount.model.AccountModel;
import com.garrira.android.v2.app.user.remote.UserRequests;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoLoader {

    /**
     * Mutated in place by applyUserInfo; the caller keeps the same instance and reads the results
     * from it. Fields that a response does not cover keep their earlier values.
     */
    private AccountModel accountModel;

    public UserInfoLoader(AccountModel accountModel) {
        this.accountModel = accountModel;
    }

    /**
     * callback is used without a null check, so it must be non-null. A null or empty type requests
     * the default three sections.
     */
    public void loadUserInfo(Activity activity, final String type, final RequestCallback callback) {
        JSONObject object = new JSONObject();
        // A JSONException is only printed; the request is still sent with whatever fields were
        // added before it.
        try {
            object.put("username", GlobalApp.user.getUserName());
            object.put("source", "3");
            object.put("_g", GlobalApp.user.getIdentity());
            object.put("deviceId", DeviceIdUtil.getStoredDeviceId());
            object.put("uniqueKey", AppStateCache.getInstance().getDeviceUniqueKey());
            object.put("tokenId", UserDatabase.getInstance().getValue(GlobalApp.user.getLastUserId(), "token_id"));
            if (!TextUtils.isEmpty(type)) {
                object.put("type", type);
            } else {
                object.put("type", "userInfo,currentUserStatus,accountSecurity");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserRequests.fetchUserInfo(UrlBuilder.buildJsonParams(object),
                new ResponseCallback<UserInfoDataModel>(activity) {
                    @Override
                    public void onMappSuccess(UserInfoDataModel stJsonModel, ResponseInfo responseInfo) {
                        handleSuccess(stJsonModel, responseInfo);
                    }

                    @Override
                    public void onMappFailure(UserInfoDataModel stJsonModel, ResponseInfo responseInfo) {
                        handleFailure(stJsonModel, responseInfo);
                    }

                    // onSuccess receives null as its data, because the result is delivered through
                    // accountModel, which applyUserInfo updates first.
                    public void handleSuccess(UserInfoDataModel stJsonModel, ResponseInfo responseInfo) {
                        applyUserInfo(stJsonModel);
                        callback.onSuccess(null, responseInfo);
                    }

                    public void handleFailure(UserInfoDataModel stJsonModel, ResponseInfo responseInfo) {
                        callback.onFailure(responseInfo);
                    }

                    @Override
                    public void afterResponse() {
                        callback.onStart();
                    }

                    // Network-level failures reach the callback as onFailure(null), so callers
                    // must accept a null ResponseInfo.
                    @Override
                    public void onFailure(NetResponse netResponse) {
                        callback.onFailure(null);
                    }
                });
    }

    /**
     * A null result leaves the model untouched. Each block reads one section of the response. Most
     * fields are overwritten only when the response value is non-empty; otherwise the session
     * value or the earlier model value stays.
     */
    private void applyUserInfo(final UserInfoDataModel result) {
        if (result != null) {
            AccountInfo accountInfo = GlobalApp.user.getAccountInfo();
            UserSession user = GlobalApp.user;

            UserInfoDataModel.UserInfo userInfo = result.userInfo;
            UserInfoDataModel.CurrentUserStatus currentUserStatus = result.currentUserStatus;
            UserInfoDataModel.KycInfo kycInfo = result.kycInfo;
            UserInfoDataModel.AccountSecurity accountSecurity = result.accountSecurity;
            UserInfoDataModel.UserOverviewDTO userOverviewDTO = result.userOverviewDTO;

            if (userInfo != null) {
                // Name, mobile number and user name each prefer the response and fall back to a
                // session getter; if both are empty, the model keeps its previous value.
                if (!TextUtils.isEmpty(userInfo.fullName)) {
                    accountModel.fullName = userInfo.fullName;
                } else if (user != null && !TextUtils.isEmpty(user.getSmsCode())) {
                    accountModel.fullName = user.getSmsCode();
                }

                if (!TextUtils.isEmpty(userInfo.mobileNoSecret)) {
                    accountModel.mobileNo = userInfo.mobileNoSecret;
                } else if (user != null && !TextUtils.isEmpty(user.getEmail())) {
                    accountModel.mobileNo = user.getEmail();
                }

                if (!TextUtils.isEmpty(userInfo.userName)) {
                    accountModel.userName = userInfo.userName;
                } else if (user != null && !TextUtils.isEmpty(user.getUserName())) {
                    accountModel.userName = user.getUserName();
                }
                // These four are copied as they are, so a null in the response clears them.
                accountModel.sksVisible = userInfo.sksVisible;
                accountModel.sksRightSchemaUrl = userInfo.sksRightSchemalUrl;
                accountModel.h5RightSchemaUrl = userInfo.h5RightSchemalUrl;
                accountModel.schemaUrl = userInfo.scheamUrl;

                // For example, level "3" becomes "LV.3"; an empty level leaves the old label in
                // place.
                if (!TextUtils.isEmpty(userInfo.level)) {
                    accountModel.level = "LV." + userInfo.level;
                }

                // The head image is replaced only when avatarStatus is not "0" and a URL is
                // present; a null avatarStatus also passes the first test.
                if (!"0".equals(userInfo.avatarStatus)
                        && !TextUtils.isEmpty(userInfo.headUrl)) {
                    accountModel.headUrl = userInfo.headUrl;
                }
            }

            if (currentUserStatus != null) {
                String nameAuthentication = "";
                String cardBindStatus = "";
                // The two statuses are taken as a pair. If the response has a name-auth status,
                // its cardBindStatus is used too, even when empty; otherwise both come from
                // AccountInfo, or stay empty if there is none.
                if (!TextUtils.isEmpty(currentUserStatus.nameAuthentication)) {
                    nameAuthentication = currentUserStatus.nameAuthentication;
                    cardBindStatus = currentUserStatus.cardBindStatus;
                } else if (accountInfo != null) {
                    nameAuthentication = accountInfo.getNameAuthStatus();
                    cardBindStatus = accountInfo.getCardBindStatus();
                }
                String nameStatusHtml;
                // A missing real-name check takes precedence over a missing card. Auth "0" with
                // card "-1" shows the not-verified text; auth "1" with card "-1" shows the
                // not-bound text; anything else shows the neutral label.
                if ("0".equals(nameAuthentication)) {
                    nameStatusHtml = "<font color='#FC7946'>未实名</font>";
                } else if ("-1".equals(cardBindStatus)) {
                    nameStatusHtml = "<font color='#FC7946'>未绑卡</font>";
                } else {
                    nameStatusHtml = "<font color='#697D91'>个人信息</font>";
                }
                this.accountModel.nameStatusHtml = nameStatusHtml;

            }

            // vipGroup prefers the overview, then AccountInfo, then RANK_01; for example, no
            // overview and no stored group gives the ordinary-member name. A group other than
            // RANK_01 to RANK_04 leaves vipGroupName as it was.
            String vipGroup = null;
            if (userOverviewDTO != null) {
                this.accountModel.vipExpiredPrompt = userOverviewDTO.vipExpiredPrompt;
                vipGroup = userOverviewDTO.vipGroup;
            } else {
                this.accountModel.vipExpiredPrompt = null;
            }
            if (TextUtils.isEmpty(vipGroup)) {
                vipGroup = (accountInfo != null) ? accountInfo.getVipGroup() : null;
                if (TextUtils.isEmpty(vipGroup)) {
                    vipGroup = "RANK_01";
                }
            }
            if ("RANK_01".equals(vipGroup)) {
                this.accountModel.vipGroupName = "普通会员";
            } else if ("RANK_02".equals(vipGroup)) {
                this.accountModel.vipGroupName = "黄金VIP会员";
            } else if ("RANK_03".equals(vipGroup)) {
                this.accountModel.vipGroupName = "铂金VIP会员";
            } else if ("RANK_04".equals(vipGroup)) {
                this.accountModel.vipGroupName = "钻石VIP会员";
            }

            // The HTML is derived from the model's field after the update. When neither source has
            // a status, a value from an earlier call still decides the text; values other than "0"
            // and "1" give an empty string.
            String tradingPasswordStatusHtml = "";
            if (currentUserStatus != null && !TextUtils.isEmpty(currentUserStatus.tradingPasswordStatus)) {
                this.accountModel.tradingPasswordStatus = currentUserStatus.tradingPasswordStatus;
            } else if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getTradingPasswordStatus())) {
                this.accountModel.tradingPasswordStatus = accountInfo.getTradingPasswordStatus();
            }
            if ("0".equals(this.accountModel.tradingPasswordStatus)) {
                tradingPasswordStatusHtml = "<font color='#FC7946'>未设置交易密码</font>";
            } else if ("1".equals(this.accountModel.tradingPasswordStatus)) {
                tradingPasswordStatusHtml = "<font color='#697D91'>包含手势密码等</font>";
            }
            this.accountModel.tradingPasswordHtml = tradingPasswordStatusHtml;

            // Unlike the trading password, this status is a local reset on each call, so with no
            // source the HTML becomes empty.
            String securityQuestionStatus = "";
            String securityQuestionStatusHtml = "";
            if (currentUserStatus != null && !TextUtils.isEmpty(currentUserStatus.securityQuestionStatus)) {
                securityQuestionStatus = currentUserStatus.securityQuestionStatus;
            } else if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getSecurityQuestionStatus())) {
                securityQuestionStatus = accountInfo.getSecurityQuestionStatus();
            }
            if ("1".equals(securityQuestionStatus)) {
                securityQuestionStatusHtml = "<font color='#697D91'>已设置</font>";
            } else if ("0".equals(securityQuestionStatus)) {
                securityQuestionStatusHtml = "<font color='#697D91'>未设置</font>";
            }
            this.accountModel.securityQuestionHtml = securityQuestionStatusHtml;

            UserInfoDataModel.TokenInfo tokenInfo = result.tokenInfo;
            // hasToken is only set to true here; a response without tokenInfo clears neither it
            // nor tokenDesc.
            if (tokenInfo != null) {
                accountModel.tokenDesc = tokenInfo.tokenDesc;
                this.accountModel.hasToken = true;
            }
            // 人脸锁开关
            if (currentUserStatus != null && !TextUtils.isEmpty(currentUserStatus.faceStatus)) {
                // The face-lock preference is stored per user name as "1" only for "open", and as
                // "0" for any other non-empty status.
                accountModel.faceStatus = currentUserStatus.faceStatus;
                LoginPrefs.setFaceLock(GlobalApp.user.getUserName(), "open".equals(accountModel.faceStatus) ? "1" : "0");
            }
            // hasKyc is set in both branches, unlike hasToken, so for each non-null result it
            // follows the latest response.
            if (kycInfo != null) {
                accountModel.hasKyc = true;
                accountModel.kycLabel = kycInfo.kycLabelDisplay;
                accountModel.kycStatusDisplay = kycInfo.statusDisplay;
                accountModel.nutsTips = kycInfo.nutsSmartfortuneTips;
                accountModel.riskExpiryDate = kycInfo.riskVerifyExpiryDate;
                accountModel.overemphasize = kycInfo.overemphasize;
            } else {
                accountModel.hasKyc = false;
            }

            // nameAuthHtml starts empty and is assigned after the block, so a response without
            // this section clears the label.
            String nameAuthHtml = "";
            if (accountSecurity != null) {
                UserInfoDataModel.Status nameAuthentication = accountSecurity.nameAuthentication;
                if (nameAuthentication != null) {
                    String status = nameAuthentication.status;
                    if (!TextUtils.isEmpty(status)) {
                        accountModel.nameAuthStatus = status;
                        String auth;
                        // Status "1" shows the server remark, "2" a pending label, and any other
                        // non-empty value the not-verified label. The raw status is also written
                        // back to AccountInfo when one exists.
                        switch (status) {
                            case "1":
                                auth = "<font color='#697d91'>" + nameAuthentication.remark
                                        + "</font>";
                                break;
                            case "2":
                                auth = "<font color='#697d91'>认证中</font>";
                                break;
                            default:
                                auth = "<font color='#fc7946'>未实名</font>";
                                break;
                        }
                        nameAuthHtml = auth;
                        if (accountInfo != null) {
                            accountInfo.setNameAuthStatus(status);
                        }
                    }
                }

                UserInfoDataModel.Status cardBind = accountSecurity.cardBind;
                if (cardBind != null) {
                    String cardCounts = cardBind.cardCounts;
                    if (!TextUtils.isEmpty(cardCounts)) {
                        // cardCounts is expected to be a decimal integer string. For example, "3"
                        // yields "3张", while "0" or a negative count yields the not-bound label;
                        // an empty value leaves cardBindHtml unchanged.
                        if (Integer.valueOf(cardCounts) > 0) {
                            accountModel.cardBindHtml = "<font color='#697d91'>" + cardCounts
                                    + "张</font>";
                        } else {
                            accountModel.cardBindHtml = "<font color='#fc7946'>未绑卡</font>";
                        }
                    }
                }
            }
            accountModel.nameAuthHtml = nameAuthHtml;
            // For example, totalAddressCount "5" becomes "5条"; an empty count leaves the old text.
            if (!TextUtils.isEmpty(result.totalAddressCount)) {
                accountModel.addressCount = result.totalAddressCount + "条";
            }
            if (result.msgSubscribeInfo != null) {
                accountModel.msgSubscribeLabel = result.msgSubscribeInfo.msgSubscribeLabelDisplay;
                accountModel.msgSubLabel = result.msgSubscribeInfo.subLabelDisplay;
            }
        }
    }

    /**
     * Static and independent of the model. The first two arguments to trackEvent are the literal
     * strings "category" and "title"; the values passed in travel only inside paramsMap.
     */
    public static void reportEvent(String category, String title) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("category", category);
        paramsMap.put("title", title);
        EventTracker.trackEvent("category", "title", "", "", paramsMap);
    }
}
