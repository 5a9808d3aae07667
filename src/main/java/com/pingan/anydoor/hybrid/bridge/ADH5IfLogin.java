/*
 * Moves login state between H5 pages and native login. JS pushes a new ticket, id and key through
 * loginUpgrade or notifyLogin, reads the stored return URL through getReturnURL, and starts native
 * SSO login through getSSOLogin. getSSOLogin saves the redirect URL under the "returnUrl"
 * preference that getReturnURL reads, so the URL given at login start can be returned afterwards.
 * Replies are plain "success" or "error" strings sent with postEventJson.
 */
package com.pingan.anydoor.hybrid.bridge;

import android.os.Handler;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.bizmsg.BizMessageManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.module.login.ADLoginManager;
import com.pingan.anydoor.module.login.PAAnydoorLogin;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;
import com.pingan.anydoor.module.pcenter.PersonalCenterManager;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ADH5IfLogin {
    private static final String TAG = "ADH5IfLogin";
    /**
     * Debounce flag shared by every getSSOLogin call. It is set on entry and cleared 800 ms later,
     * and calls made within that window are ignored.
     */
    private static boolean isLogin = false;


    /**
     * All-empty credentials are treated as a refresh of the message center, personal center and
     * business messages. Any non-empty credential overwrites the stored login. With no current
     * LoginInfo, the reply is an error.
     */
    public static void loginUpgrade(HFJsCallbackParam hfJsCallbackParam, String appInvokeJson) {
        HFLogger.e(TAG, "loginUpgrade==>>>");
        try {
            JSONObject jsonObject = new JSONObject(appInvokeJson);

            // optString returns "" for absent keys, so a missing key is treated the same as an
            // empty one.
            String mamcId = jsonObject.optString("mamcId");
            String key = jsonObject.optString("key");
            String SSOTicket = jsonObject.optString("SSOTicket");

            LoginInfo loginInfo = ADLoginManager.getInstance().getLoginInfo();
            if (loginInfo != null) {


                if (TextUtils.isEmpty(mamcId) && TextUtils.isEmpty(key) && TextUtils.isEmpty(SSOTicket)) {

                    MsgCenterManager.getInstance().clearSession();
                    MsgCenterManager.getInstance().requestMessage(null, "2");

                    //个人中心的处理
                    PersonalCenterManager personalCenterManager = PersonalCenterManager.getInstance();
                    PersonalCenterManager.getInstance();
                    LoginInfo currentLoginInfo = ADLoginManager.getInstance().getLoginInfo();
                    personalCenterManager.requestPersonalCenter(currentLoginInfo != null ? currentLoginInfo.mamcSsoTicket : "");

                    BizMessageManager.getInstance().refreshMessages(null);
                } else {
                    // All three fields are overwritten even if only one is non-empty. For example,
                    // sending only "key":"k" sets the ticket and the id to "".
                    loginInfo.mamcSsoTicket = SSOTicket;
                    loginInfo.mamcID = mamcId;
                    loginInfo.key = key;
                    PAAnydoorLogin.getInstance().setLoginInfo(loginInfo);

                }
                ADH5IfManager.postEventJson(hfJsCallbackParam, 1001, "success");
            } else {
                ADH5IfManager.postEventJson(hfJsCallbackParam, 1002, "error");
            }


        } catch (Exception e) {
            HFLogger.e(TAG, "loginUpgrade fail==>>>");
            ADH5IfManager.postEventJson(hfJsCallbackParam, 1002, "error");
        }
    }

    /**
     * Precedence: "redirectURL" from the JSON first, then the plugin's url, otherwise "".
     */
    private static String getRedirectUrl(String loginPamars, PluginInfo plugin) {

        String redirectUrl = "";
        try {
            if (!TextUtils.isEmpty(loginPamars)) {
                // nextValue can return a non-object such as an array. The cast then throws
                // ClassCastException, which is caught, so "[1]" falls back to the plugin url.
                JSONObject jsonObject = (JSONObject) new JSONTokener(loginPamars).nextValue();
                if (jsonObject != null && jsonObject.length() > 0) {
                    redirectUrl = jsonObject.optString("redirectURL");
                }
            }
        } catch (JSONException | ClassCastException e) {
            HFLogger.e(TAG, "------JS----->getSSOLogin: 异常  json解析错误");
            redirectUrl = "";
        }

        if (TextUtils.isEmpty(redirectUrl) && plugin != null) {
            redirectUrl = plugin.url;
        }
        return redirectUrl;
    }
    /**
     * The stored "returnUrl" preference is used first, then the selected plugin's url. If both are
     * empty, the reply is 1002 with {"error":"message"}.
     */
    public static void getReturnURL(HFJsCallbackParam hfJsCallbackParam, String appInvokeJson) {

        String returnURL = PreferencesUtils.getString3(PAAnydoor.getInstance().getContext().getApplicationContext(),  "returnUrl");
        PluginInfo plugin = PluginManager.getInstance().getSelectedPlugin();

        if (TextUtils.isEmpty(returnURL) && plugin != null) {
            returnURL = plugin.url;
        }
        HFLogger.i(TAG, "----JS------->getReturnURL  " + returnURL);
        JSONObject json = new JSONObject();
        try {
            if (TextUtils.isEmpty(returnURL)) {
                json.put("error", "message");
                ADH5IfManager.postEventJson(hfJsCallbackParam, 1002, json.toString());
            } else {
                json.put("returnURL", returnURL);
                ADH5IfManager.postEventJson(hfJsCallbackParam, 1001, json.toString());
            }
        } catch (Exception e) {
            // The json object may be empty or partly filled here, depending on which put failed.
            ADH5IfManager.postEventJson(hfJsCallbackParam, 1002, json.toString());
        }

    }

    public static void getSSOLogin(HFJsCallbackParam hfJsCallbackParam) {
        getSSOLogin(hfJsCallbackParam, "");
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread.
     */
    public static void getSSOLogin(HFJsCallbackParam hfJsCallbackParam, final String appInvokeJson) {
        if (!isLogin) {
            isLogin = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLogin = false;
                }
            }, 800);
            String redirectUrl = getRedirectUrl(appInvokeJson, PluginManager.getInstance().getSelectedPlugin());

            // Saved before the login state is cleared and the events are posted, so a later
            // getReturnURL finds this URL.
            PreferencesUtils.putString(PAAnydoor.getInstance().getContext().getApplicationContext(), "returnUrl", redirectUrl);

            HFLogger.i(TAG, "----->getSSOLogin:" + redirectUrl);
            // Order: the login is cleared silently, BusEvent 2 is posted with the URL, then
            // BusEvent 1 with "ALL". Plugin login then starts on the current plugin, although the
            // redirect URL was taken from the selected plugin.
            ADLoginManager.getInstance().clearLoginInfoSilently();
            EventBus.getDefault().post(new BusEvent(2, redirectUrl));
            EventBus.getDefault().post(new BusEvent(1, "ALL"));
            PluginManager2.getInstance().loginForPlugin(PluginManager.getInstance().getCurrentPlugin(),redirectUrl);
        }
    }

    /**
     * Unlike loginUpgrade, a missing LoginInfo posts no reply at all. All-empty credentials leave
     * the login unchanged but still reply success.
     */
    public static void notifyLogin(HFJsCallbackParam hfJsCallbackParam, String appInvokeJson) {
        try {
            JSONObject jsonObject = new JSONObject(appInvokeJson);

            String mamcId = jsonObject.optString("mamcId");
            String key = jsonObject.optString("key");
            String SSOTicket = jsonObject.optString("SSOTicket");

            LoginInfo loginInfo = ADLoginManager.getInstance().getLoginInfo();

            if (loginInfo != null) {
                if (!TextUtils.isEmpty(mamcId) || !TextUtils.isEmpty(key) || !TextUtils.isEmpty(SSOTicket)) {
                    loginInfo.mamcSsoTicket = SSOTicket;
                    loginInfo.mamcID = mamcId;
                    loginInfo.key = key;
                    PAAnydoorLogin.getInstance().setLoginInfo(loginInfo);
                }

                ADH5IfManager.postEventJson(hfJsCallbackParam, 1001, "success");
                HFLogger.e("notifyLogin", "notifyLogin==>>>");
            }


        } catch (Exception e) {
            ADH5IfManager.postEventJson(hfJsCallbackParam, 1002, "error");
        }
    }
}
