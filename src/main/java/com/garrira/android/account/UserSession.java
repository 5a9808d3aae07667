/*
 * Holds the signed-in user's identity, account flags and login state; the static helpers always
 * work on the app-wide GlobalApp.user rather than on a passed instance. The new-user and VIP flags
 * live in AccountInfo and are copied to shared preferences, so getLoginType can still classify a
 * user when those fields are empty. clearSession resets the login state and swaps in fresh account
 * objects. The login, logout and timeout events all carry getLoginType.
 */
package com.garrira.android.account;

import android.app.Activity;

import com.garrira.android.avatar.AvatarImageCache;
import com.garrira.android.cache.UserCache;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.crypto.DesUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBusinessModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.net.NetworkClient;

import java.util.HashMap;
import java.util.Map;

public class UserSession {
    private String email;
    private String phone;

    private String identity;

    public String accountId;

    private AccountInfo accountInfo;

    private Placeholder placeholder;

    private EmptyModel emptyModel;
    public String sessionToken;
    public String nickName;
    private String userName = "";
    private boolean loggedIn = false;
    private String lastUserId;
    private SecurityFlags securityFlags;

    private String smsCode = null;
    private String realName;
    private String pendingTask;
    private String passwordPowerMessage;
    private boolean needRelogin;


    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * When no flags were set, a new all-false object is returned but not stored, so changes made
     * to it are lost.
     */
    public SecurityFlags getSecurityFlags() {
        return securityFlags == null ? new SecurityFlags() : securityFlags;
    }

    public void setSecurityFlags(SecurityFlags securityFlags) {
        this.securityFlags = securityFlags;
    }

    /**
     * saveVipFlags reads through GlobalApp.user, not this object, so the stored flags reflect this
     * info only when this session is the global user.
     */
    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
        saveVipFlags();
    }

    public String getEmail() {
        return email;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setLastUserId(String lastUserId) {
        this.lastUserId = lastUserId;
    }

    public String getIdentity() {
        return identity;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLastUserId() {
        return lastUserId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * lastUserId is written to preferences before it is cleared, which lets getStoredUserId return
     * it after logout. The share start time preference is reset to 0, and the avatar and user
     * caches are emptied. The account, placeholder, empty-model and security objects are replaced
     * with fresh defaults, not nulled, so getAccountInfo still returns an object. userName, phone,
     * email, identity and accountId are left as they were. clearCookie decides whether
     * NetworkClient cookies are cleared as well.
     */
    public void clearSession(boolean clearCookie) {
        smsCode = null;
        loggedIn = false;

        SharedPrefsHelper.getInstance().saveString("lastUserId", lastUserId);
        lastUserId = null;

        SharedPrefsHelper.getInstance().saveLong("KEY_SHARE_DATA_START_TIME", 0L);
        nickName = null;

        sessionToken = null;

        accountInfo = new AccountInfo();
        placeholder = new Placeholder();
        emptyModel = new EmptyModel();

        AvatarImageCache.getInstance().clear();
        UserCache.getInstance().clear();

        if (clearCookie)
            NetworkClient.clearCookies();

        securityFlags = new SecurityFlags();
    }

    /**
     * The login event is sent before the flag changes, using GlobalApp.user's name and the login
     * type; setting false sends nothing.
     */
    public void setLoggedIn(boolean loggedIn) {
        // Capture the log in event,if logged in
        if (loggedIn) {
            EventTracker.trackEvent("login", GlobalApp.user.getUserName(), getLoginType());
        }
        this.loggedIn = loggedIn;
    }

    /**
     * The label joins user name, type and category in that order with bars, so name "u1", category
     * "B" and type "A" give "u1|A|B".
     */
    public void sendUidTrack(String userName, String category, String type) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("category", "jiuqian");
        param.put("action", "sendUID");
        param.put("label", userName + "|" + type + "|" + category);
        EventTracker.trackEvent("category", "action", "label", "", param);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isLogined() {
        return isLoggedIn();
    }

    public void setLoginState(boolean loggedIn) {
        setLoggedIn(loggedIn);
    }

    /**
     * Inverts its argument: setLoggedOut(true) goes through setLoggedIn(false) and sends no event.
     */
    public void setLoggedOut(boolean loggedOut) {
        setLoggedIn(!loggedOut);
    }

    /**
     * The user id is the lastUserId field, which clearSession nulls.
     */
    public String getUserId() {
        return lastUserId;
    }

    public void setUserId(String userId) {
        setLastUserId(userId);
    }

    public String getUsername() {
        return getUserName();
    }

    public void setUsername(String userName) {
        setUserName(userName);
    }

    public String getMobileNo() {
        return getPhone();
    }

    public void setMobileNo(String mobileNo) {
        setPhone(mobileNo);
    }

    /**
     * Both return the identity value.
     */
    public String getMobileSerial() {
        return getIdentity();
    }

    public String getGuid() {
        return getIdentity();
    }

    /**
     * These aliases all return the same AccountInfo object, not copies.
     */
    public AccountInfo getUserInfo() {
        return getAccountInfo();
    }

    public AccountInfo getAuthStatus() {
        return getAccountInfo();
    }

    public AccountInfo getAuthInfo() {
        return getAccountInfo();
    }

    public AccountInfo getUserStatus() {
        return getAccountInfo();
    }

    public AccountInfo getSecurityInfo() {
        return getAccountInfo();
    }

    public AccountInfo getInfo() {
        return getAccountInfo();
    }

    public AccountInfo getInterceptor() {
        return getAccountInfo();
    }

    public AccountInfo getAccountChecker() {
        return getAccountInfo();
    }

    public SecurityFlags getSecureKeyboard() {
        return getSecurityFlags();
    }

    public void clear(boolean clearCookie) {
        clearSession(clearCookie);
    }

    public String getRealName() {
        return realName;
    }

    /**
     * Writes realName, which getRealName reads.
     */
    public void setName(String realName) {
        this.realName = realName;
    }

    public String getPendingTask() {
        return pendingTask;
    }

    public void setPendingTask(String pendingTask) {
        this.pendingTask = pendingTask;
    }

    /**
     * The force-modify flag and the password power message share one field.
     */
    public String getForceModifyFlag() {
        return passwordPowerMessage;
    }

    public void setForceModifyFlag(String passwordPowerMessage) {
        this.passwordPowerMessage = passwordPowerMessage;
    }

    public void setPasswordPowerMessage(String passwordPowerMessage) {
        setForceModifyFlag(passwordPowerMessage);
    }

    public void setNeedRelogin(boolean needRelogin) {
        this.needRelogin = needRelogin;
    }

    /**
     * Token expiry and guest status both just set needRelogin.
     */
    public void setTokenExpired(boolean tokenExpired) {
        setNeedRelogin(tokenExpired);
    }

    public void setGuest(boolean guest) {
        setNeedRelogin(guest);
    }

    /**
     * Keeps the hash last sent for this user and push client id.
     */
    public void saveMeritcoInfo(String hash, String userId, String pushCid) {
        // The three values are joined with bars and overwrite the previous entry; a null part is
        // written as the text "null".
        SharedPrefsHelper.getInstance().saveString("meritco_info", hash + "|" + userId + "|" + pushCid);
    }

    @Override
    public String toString() {
        return "User [userName=" + userName + "]";
    }

    /**
     * Records a "timeout" or "logout" event first, then logs out through RouteFacade and announces
     * the logged-out state.
     */
    public static void logout(Activity activity, boolean isTimeOut) {
        if (isTimeOut) {
            EventTracker.trackEvent("timeout", GlobalApp.user.getUserName(), getLoginType());
        } else {
            EventTracker.trackEvent("logout", GlobalApp.user.getUserName(), getLoginType());
        }
        RouteFacade.logOut();
        RouteFacade.notifyLoginStateChanged(false);
    }

    /**
     * Applies a user info entity to GlobalApp.user; a null entity changes nothing. The avatar path
     * is set unless avatarStatus is exactly "0". The new-user and VIP flags are replaced only by
     * non-empty values, and then they are persisted.
     */
    public static void updateFromEntity(AccountBusinessModel.UserInfoEntity entity) {
        if (entity != null) {
            GlobalApp.user.getAccountInfo().setNameAuthStatus(entity.nameAuthentication);
            GlobalApp.user.setEmail(entity.email);
            if (!"0".equals(entity.avatarStatus)) {
                // 设置头像
                AvatarImageCache.getInstance().setPath(entity.avatarUrl);
            }

            if (StringUtils.isNotEmpty(entity.isNewUser)) {
                GlobalApp.user.getAccountInfo().newUser = entity.isNewUser;
            }

            if (StringUtils.isNotEmpty(entity.isVipUser)) {
                GlobalApp.user.getAccountInfo().vipFlag = entity.isVipUser;
            }

            saveVipFlags();
        }
    }

    /**
     * Persists the global user's new-user and VIP flags under "IsNewUser" and "IsVipUser", the
     * keys that the flag getters fall back to.
     */
    private static void saveVipFlags() {
        SharedPrefsHelper.getInstance().saveString("IsNewUser", GlobalApp.user.getAccountInfo().newUser);
        SharedPrefsHelper.getInstance().saveString("IsVipUser", GlobalApp.user.getAccountInfo().vipFlag);
    }

    /**
     * The new-user flag wins over VIP. New "1" gives "1" whatever the VIP flag; new "0" with VIP
     * "1" gives "2"; anything else gives "0". With nothing in memory or preferences, the new-user
     * default "1" makes the type "1".
     */
    public static String getLoginType() {
        String newUserFlag = UserSession.getNewUserFlag();
        String vipFlag = UserSession.getVipFlag();
        String flag = "0";

        if ("1".equals(newUserFlag)) {
            flag = "1";
        } else if ("1".equals(vipFlag)) {
            flag = "2";
        }
        return flag;
    }

    /**
     * Looks in memory first, then in preferences, and defaults to "1" when both are empty, so an
     * unknown user counts as new.
     */
    public static String getNewUserFlag() {
        String flag = "";
        if (GlobalApp.user.getAccountInfo() != null) {
            flag = GlobalApp.user.getAccountInfo().newUser;
        }

        if (StringUtils.isEmpty(flag)) {
            flag = SharedPrefsHelper.getInstance().getString("IsNewUser");
        }
        return StringUtils.isEmpty(flag) ? "1" : flag;
    }

    /**
     * Same lookup order as getNewUserFlag, but the default is "0", meaning not VIP.
     */
    public static String getVipFlag() {
        String flag = "";
        if (GlobalApp.user.getAccountInfo() != null) {
            flag = GlobalApp.user.getAccountInfo().vipFlag;
        }

        if (StringUtils.isEmpty(flag)) {
            flag = SharedPrefsHelper.getInstance().getString("IsVipUser");
        }
        return StringUtils.isEmpty(flag) ? "0" : flag;
    }
    
    /**
     * A non-empty source is passed through DesUtil.encryptDesAndLog and trimmed; if that throws,
     * the result becomes "". An empty source is returned without encryption.
     */
    public static String getTrackingId(boolean justLast) {
        String trackingId = UserSession.getTrackingSource(justLast);
        if (!StringUtils.isEmpty(trackingId)) {
            try {
                trackingId = DesUtil.encryptDesAndLog(trackingId).trim();
            } catch (Exception e) {
                e.printStackTrace();
                trackingId = "";
            }
        }
        return trackingId;
    }
    
    /**
     * With justLast true it gives "" while logged in and the saved login name otherwise. With
     * false it prefers the current user name and falls back to the saved login name.
     */
    public static String getTrackingSource(boolean justLast) {
        String trackingSource = "";
        if(justLast) {
            if (GlobalApp.user.isLoggedIn()) {
                trackingSource = "";
            } else {
                trackingSource = LoginPrefs.getUserName();
            }
        } else {
            trackingSource = GlobalApp.user.getUserName();
            if (StringUtils.isEmpty(trackingSource)) {
                trackingSource = LoginPrefs.getUserName();
            }
        }
        return trackingSource;
    }
    
    /**
     * While logged in this reads lastUserId from memory; otherwise it reads the copy that
     * clearSession saved, defaulting to "".
     */
    public static String getStoredUserId() {
        return GlobalApp.user.isLoggedIn() ? GlobalApp.user.lastUserId : SharedPrefsHelper
            .getInstance().getStringOrDefault("lastUserId", "");
    }
}
