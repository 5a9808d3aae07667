/*
 * Static URL utilities for the hybrid web layer. handleRedirect intercepts two in-app pseudo-URLs,
 * stripQuery drops a query string, and buildSsoParams builds a URL-encoded query string. That
 * string carries the logged-in user's SSO signature plus device and app details. The SSO
 * parameters depend on the current login, so with no login nothing is built.
 */
package com.pingan.anydoor.hybrid.presentor;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.utils.NativePluginOpenUtil;
import com.pingan.anydoor.common.utils.SsoSha1Utils;
import com.pingan.anydoor.module.login.ADLoginManager;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.module.pcenter.PersonalCenterManager;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.net.URLEncoder;
import java.util.Map;

public final class UrlHelper {
    private static String fiveKeyRegisterPath = "pinganone/pa/fiveKeyRegisterEntry.view";
    private static String resetMobilePcPath = "pinganone/pa/paResetIndexMobileAndPc.screen";

    /**
     * Returns true only for the two exact pseudo-URLs. The personal-center one requests the
     * personal center with the current SSO ticket, or "" when logged out. The pax one opens the
     * given native plugin when info is non-null, and still reports handled when it is null.
     */
    public static boolean handleRedirect(String redirectUrl, PluginInfo info) {
        boolean isHandle = false;
        if ("redirecttosdknativeplugin://personalcenter".equals(redirectUrl)) {
            String mamcSsoTicket = "";
            LoginInfo loginInfo = ADLoginManager.getInstance().getLoginInfo();
            if (loginInfo != null) {
                mamcSsoTicket = loginInfo.mamcSsoTicket;
            }
            PersonalCenterManager.getInstance().requestPersonalCenter(mamcSsoTicket);
            isHandle = true;
        } else if (("redirecttosdknativeplugin://pax").equals(redirectUrl)) {
            if (info != null) {
                NativePluginOpenUtil.openPlugin(info);
            }
            isHandle = true;
        }
        return isHandle;
    }

    public static String stripQuery(String url) {
        String result = "";
        if (url != null) {
            String[] urlSplits = url.split("[?]");
            if (urlSplits != null && urlSplits.length > 0) {
                result = urlSplits[0];
            }
        }
        return result;
    }

    /**
     * Output looks like SHA1Value=...&timestamp=...&SSOTicket=...&deviceId=..., with each value
     * UTF-8 URL-encoded and no leading '&' or '?'.
     */
    public static String buildSsoParams() {
        LoginInfo loginInfo = ADLoginManager.getInstance().getLoginInfo();
        if (loginInfo == null) {
            return null;
        }
        Map<String, String> ssoSha1Info = SsoSha1Utils.getSSOSHA1(loginInfo.mamcSsoTicket, loginInfo.key);
        StringBuilder builder = new StringBuilder();
        AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
        builder.append("SHA1Value=").append(encode(ssoSha1Info.get("SHA1Value")));
        builder.append("&timestamp=").append(encode(ssoSha1Info.get("timestamp")));
        builder.append("&SSOTicket=").append(encode(ssoSha1Info.get("ssoTicket")));
        builder.append("&deviceId=").append(encode(anydoorInfo.devicedId));
        builder.append("&deviceType=").append(encode(anydoorInfo.deviceType));
        builder.append("&osVersion=").append(encode(anydoorInfo.osVersion));
        builder.append("&anyDoorSdkVersion=").append(encode(anydoorInfo.sdkVersion));
        builder.append("&appVersion=").append(encode(anydoorInfo.appVersion));
        builder.append("&appId=").append(encode(anydoorInfo.appId));

        String s = builder.toString();

        return s;
    }

    /**
     * UTF-8 is always supported, so the catch mainly turns a null value, which URLEncoder rejects
     * by throwing, into an empty string.
     */
    private static String encode(String s) {
        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            s = "";
            HFLogger.e("adrWebview", e.toString());
        }
        return s;
    }
}
