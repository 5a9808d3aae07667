/*
 * Fetches, caches and clears the signed-in user's personal-centre data. requestPersonalCenter
 * builds an encrypted request: a random 16-character AES key encrypts a JSON payload, the
 * configured RSA public key wraps that key, and the configured private key signs it. The response
 * is decrypted with the same key by decryptPersonalData and judged by
 * handlePersonalCenterResponse. A success keeps the data in personalData and in a serialized file,
 * sets isLogin and posts an event; other outcomes call logout, which clears both and posts an
 * event. getPersonalData reloads the file lazily, and ellipsizeText is a standalone helper that
 * trims text to a pixel width.
 */
package com.pingan.anydoor.module.pcenter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;

import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfendecrypt.RSACoder;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.utils.AESCBCUtils;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.SerializeUtils;
import com.pingan.anydoor.module.login.ADLoginManager;
import com.pingan.anydoor.module.login.PAAnydoorLogin;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.module.pcenter.model.EncryptPersonalCenterData;
import com.pingan.anydoor.module.pcenter.model.PersonalCenter;
import com.pingan.anydoor.module.pcenter.model.PersonalData;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * 个人中心管理类
 */
public final class PersonalCenterManager {

    private static final String TAG = "ADPersonalCenterManager";
    /**
     * Config keys read through ADConfigManager: the public key is Base64-decoded before RSA
     * encryption, and the private key is passed as-is to RSACoder.sign.
     */
    private static final String PUBLICKEY = "pcenterrsapublickey";
    private static final String PRIVATEKEY = "pcenterrsaprivatekey";
    /**
     * The only isTOAUser value that handlePersonalCenterResponse accepts as a successful login;
     * any other value leads to logout.
     */
    private static final String FLAG_YES = "Y";

    static final class SingletonHolder { // 静态内部类，支持lazy load, 线程安全
        static final PersonalCenterManager INSTANCE = new PersonalCenterManager();

        private SingletonHolder() {}
    }

    /**
     * Private so that SingletonHolder.INSTANCE is the only instance; every caller reaches it
     * through getInstance.
     */
    private PersonalCenterManager() {}

    public static PersonalCenterManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Set true only in handlePersonalCenterResponse after an accepted response, and reset in
     * logout; it is not restored from the saved file.
     */
    boolean isLogin = false;

    /**
     * In-memory copy of the accepted data; null means not yet loaded or logged out, and
     * getPersonalData refills it from the file.
     */
    PersonalData personalData;

    /**
     * False when PAAnydoor has no instance or reports the "pcenterModule" view as not visible; it
     * gates only the success event, not the caching.
     */
    private static boolean isPcenterViewVisible() {
        PAAnydoor pa = PAAnydoor.getInstance();
        return !(pa == null || !pa.isModuleViewVisible("pcenterModule", true));
    }

    /**
     * Same null-safe check against module enablement; when false, requestPersonalCenter does
     * nothing at all.
     */
    private static boolean isPcenterEnabled() {
        PAAnydoor pa = PAAnydoor.getInstance();
        return !(pa == null || !pa.isModuleEnable("pcenterModule", true));
    }

    /**
     * Builds 16 characters, each chosen by a coin flip as a letter or a digit. A letter adds 0–25
     * to 65 or 97, giving A–Z or a–z; for example, choice 97 plus offset 2 gives 'c'. Because the
     * key is pure ASCII, its UTF-8 form is exactly 16 bytes, and that form is what gets
     * RSA-encrypted.
     */
    private static String generateAesKey() {
        String aesKeyStr = "";
        int n = 16;
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < n; i++) {
            String type = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(type)) {
                int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
                aesKeyStr += (char) (choice + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(type)) {
                aesKeyStr += String.valueOf(random.nextInt(10));
            }
        }
        return aesKeyStr;
    }

    /** A new login's ticket: the personal centre loads the user's data with it. */
    public final void setSsoTicket(String ssoTicket) {
        // Passes the ticket straight through; the signature inside the request comes from the
        // stored LoginInfo, not from this argument.
        requestPersonalCenter(ssoTicket);
    }

    /**
     * Returns an empty string rather than null when nobody is logged in.
     */
    public static String getSsoTicket() {
        LoginInfo loginInfo = ADLoginManager.getInstance().getLoginInfo();
        return loginInfo != null ? loginInfo.mamcSsoTicket : "";
    }

    /**
     * Two layers: the HTTP body is a JSON envelope parsed into EncryptPersonalCenterData, and only
     * its data field is AES-decrypted. aesKey must be the same key generated for the request that
     * produced this body. A parse failure is logged and yields an empty string.
     */
    static String decryptPersonalData(String encryptData, String aesKey) {
        EncryptPersonalCenterData encryptPersonalCenterData = null;
        try {
            encryptPersonalCenterData = HFJson.parse(encryptData, EncryptPersonalCenterData.class);
        } catch (IOException e) {
            HFLogger.e(e);
        }
        String decryptData = "";
        if (null == encryptPersonalCenterData) {
            HFLogger.e(TAG, "null == encryptPersonalCenterData");
        } else {
            decryptData = AESCBCUtils.decrypt(encryptPersonalCenterData.getData(), aesKey);
        }
        return decryptData;
    }

    /**
     * 此方法获取个人中心信息，并发送广播按出个人中心页面，供个人中心使用
     *
     * @param ssoTicket ssoticket
     */
    public final void requestPersonalCenter(String ssoTicket) {
        // Each guard below fails silently. A disabled module, an empty URL, incomplete
        // AnydoorInfo, no login, a null SHA1 map, a null crypto result or an "INVALID" network
        // sends nothing and triggers neither callback nor logout.
        if (isPcenterEnabled()) {
            String url = ADConfigManager.getInstance().getConfigUrl("URL_PERSON_CENTER_INFO");
            HFLogger.i(TAG, "个人中心信息请求url前缀:" + url);
            AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
            // The same value is used as appId and appName, both inside the encrypted payload and
            // as plain request parameters.
            String lifecode = "YOUR_APP_ID";
            if (!TextUtils.isEmpty(url) && AnydoorDbHelper.InitialConfigTable.isInfoComplete(anydoorInfo)) {
                // 组装公共入参方式
                HFRequestParam params = AnydoorDbHelper.InitialConfigTable.buildRequestParam(anydoorInfo);
                LoginInfo loginInfo = ADLoginManager.getInstance().getLoginInfo();
                if (loginInfo != null) {
                    // The map supplies "timestamp", which is written as both _t and timestamp, and
                    // "SHA1Value", written as signature. It is derived from the stored ticket and
                    // key, not from the ssoTicket argument.
                    HashMap<String, String> timestamp = PAAnydoorLogin.getInstance().getSSOSHA1(loginInfo.mamcSsoTicket, loginInfo.key);
                    if (timestamp != null) {
                        String publicKey = ADConfigManager.getInstance().getConfig(PUBLICKEY);
                        String privateKey = ADConfigManager.getInstance().getConfig(PRIVATEKEY);

                        // 1.生成随机aeskey
                        String aes_key = generateAesKey();
                        // 2.进行数据组合成json，使用aes_key 对数据进行加密，生成access_t参数
                        String sourcedata = "{" + "\"_t" + "\":\"" + timestamp.get("timestamp")
                                + "\",\"deviceId\":\"" + anydoorInfo.devicedId
                                + "\",\"deviceType\":\"" + anydoorInfo.deviceType
                                + "\",\"osVersion\":\"" + anydoorInfo.osVersion
                                + "\",\"appVersion\":\"" + anydoorInfo.appVersion
                                + "\",\"appId\":\"" + lifecode
                                + "\",\"appName\":\"" + lifecode
                                + "\",\"ssoTicket\":\"" + ssoTicket
                                + "\",\"signature\":\"" + timestamp.get("SHA1Value") + "\"" + ","
                                + "\"timestamp\":\"" + timestamp.get("timestamp") + "\"" + "}";
                        // The payload is encrypted with the per-request AES key; a null result is
                        // caught by the checks below, and any line breaks are stripped later.
                        String access_t = AESCBCUtils.encrypt(sourcedata, aes_key);
                        // 3.对提供的rsa 公钥进行base64解码
                        byte[] decode = Base64.decode(publicKey, Base64.NO_WRAP);

                        // 4.使用aeskey产生access_k和access_sign
                        byte[] encryptBytes = null;
                        String access_sign = null;
                        try {
                            // Wraps the raw AES key bytes with the server's RSA public key so that
                            // only the holder of the matching private key can recover the key for
                            // access_t.
                            encryptBytes = RSACoder.encodeByPublicKey(
                                    aes_key.getBytes("UTF-8"),
                                    decode, "RSA/None/PKCS1Padding");
                            // Signs the AES key string with the client private key using
                            // SHA1withRSA through the "BC" provider. An exception in either step
                            // leaves the later values null.
                            access_sign = RSACoder.sign(aes_key, privateKey, "UTF-8", "BC", "SHA1withRSA");
                        } catch (Exception e) {
                            HFLogger.e(e);
                        }
                        // Each value is checked separately so the log shows which step failed; if
                        // any is null, no request is sent.
                        if (encryptBytes == null) {
                            HFLogger.e(TAG, "null == encryptBytes");
                        } else if (access_t == null) {
                            HFLogger.e(TAG, "null == access_t");
                        } else if (access_sign == null) {
                            HFLogger.e(TAG, "null == access_sign");
                        } else {
                            // NO_WRAP already omits newlines; the stripping below still runs for
                            // uniformity.
                            String access_k = Base64.encodeToString(
                                    encryptBytes, Base64.NO_WRAP);
                            // 5.最后的时候，把所有的加密出来的数据里面的特殊字符都去掉。
                            String access_t2 = access_t.replaceAll("\\r",
                                    "").replaceAll("\\n", "").replaceAll(" ",
                                    "");
                            // Only carriage returns, newlines and spaces are removed; Base64
                            // characters such as '+', '/' and '=' are kept.
                            String access_k2 = access_k.replaceAll("\\r", "")
                                    .replaceAll("\\n", "").replaceAll(" ", "");
                            access_sign = access_sign.replaceAll("\\r", "")
                                    .replaceAll("\\n", "").replaceAll(" ", "");

                            // These parameters are added on top of the common ones built from
                            // AnydoorInfo by buildRequestParam.
                            params.addParams("access_type", "3");
                            params.addParams("access_t", access_t2);
                            params.addParams("access_k", access_k2);
                            params.addParams("access_sign", access_sign);
                            params.addParams("appName", lifecode);
                            params.addParams("appId", lifecode);

                            HFLogger.i(TAG, "个人中心请求url" + url);
                            // With no usable network the request is skipped entirely, so onFailure
                            // never runs and the current login state stays as it is.
                            if (!"INVALID".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))) {
                                // Both callbacks capture this call's aes_key, so each response is
                                // decrypted with the key of the request that produced it, even
                                // when requests overlap.
                                HttpClient2.getInstance().sendRequest(url, params, new HttpCallback() {
                                    @Override
                                    public void onSuccess(String data) {
                                        HFLogger.i(TAG, "获取个人中心加密信息成功");
                                        String decryptedJson = decryptPersonalData(data, aes_key);
                                        HFLogger.i(TAG, "获取个人中心解密信息成功");
                                        handlePersonalCenterResponse(decryptedJson);
                                    }

                                    @Override
                                    public void onFailure(Throwable t, String strMsg) {
                                        HFLogger.i(TAG, "个人中心信息失败：" + strMsg);
                                        //个人中心信息获取失败
                                        //主动退出登录
                                        getInstance().logout();
                                        EventBus.getDefault().post(new BusEvent(20, null, 1));
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Repeats the steps of requestPersonalCenter line for line; a change to one does not carry
     * over to the other.
     */
    private void requestPersonalCenterLegacy(String ssoTicket) {
        if (isPcenterEnabled()) {
            String url = ADConfigManager.getInstance().getConfigUrl("URL_PERSON_CENTER_INFO");
            HFLogger.i(TAG, "个人中心信息请求url前缀:" + url);
            AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
            String lifecode = "YOUR_APP_ID";
            if (!TextUtils.isEmpty(url) && AnydoorDbHelper.InitialConfigTable.isInfoComplete(anydoorInfo)) {
                // 组装公共入参方式
                HFRequestParam params = AnydoorDbHelper.InitialConfigTable.buildRequestParam(anydoorInfo);
                LoginInfo loginInfo = ADLoginManager.getInstance().getLoginInfo();
                if (loginInfo != null) {
                    HashMap<String, String> timestamp = PAAnydoorLogin.getInstance().getSSOSHA1(loginInfo.mamcSsoTicket, loginInfo.key);
                    if (timestamp != null) {
                        String publicKey = ADConfigManager.getInstance().getConfig(PUBLICKEY);
                        String privateKey = ADConfigManager.getInstance().getConfig(PRIVATEKEY);

                        // 1.生成随机aeskey
                        String aes_key = generateAesKey();
                        // 2.进行数据组合成json，使用aes_key 对数据进行加密，生成access_t参数
                        String sourcedata = "{" + "\"_t" + "\":\"" + timestamp.get("timestamp")
                                + "\",\"deviceId\":\"" + anydoorInfo.devicedId
                                + "\",\"deviceType\":\"" + anydoorInfo.deviceType
                                + "\",\"osVersion\":\"" + anydoorInfo.osVersion
                                + "\",\"appVersion\":\"" + anydoorInfo.appVersion
                                + "\",\"appId\":\"" + lifecode
                                + "\",\"appName\":\"" + lifecode
                                + "\",\"ssoTicket\":\"" + ssoTicket
                                + "\",\"signature\":\"" + timestamp.get("SHA1Value") + "\"" + ","
                                + "\"timestamp\":\"" + timestamp.get("timestamp") + "\"" + "}";
                        // Same AES step as in requestPersonalCenter, with its own freshly
                        // generated key.
                        String access_t = AESCBCUtils.encrypt(sourcedata, aes_key);
                        // 3.对提供的rsa 公钥进行base64解码
                        byte[] decode = Base64.decode(publicKey, Base64.NO_WRAP);

                        // 4.使用aeskey产生access_k和access_sign
                        byte[] encryptBytes = null;
                        String access_sign = null;
                        try {
                            encryptBytes = RSACoder.encodeByPublicKey(
                                    aes_key.getBytes("UTF-8"),
                                    decode, "RSA/None/PKCS1Padding");
                            access_sign = RSACoder.sign(aes_key, privateKey, "UTF-8", "BC", "SHA1withRSA");
                        } catch (Exception e) {
                            HFLogger.e(e);
                        }
                        if (encryptBytes == null) {
                            HFLogger.e(TAG, "null == encryptBytes");
                        } else if (access_t == null) {
                            HFLogger.e(TAG, "null == access_t");
                        } else if (access_sign == null) {
                            HFLogger.e(TAG, "null == access_sign");
                        } else {
                            String access_k = Base64.encodeToString(
                                    encryptBytes, Base64.NO_WRAP);
                            // 5.最后的时候，把所有的加密出来的数据里面的特殊字符都去掉。
                            String access_t2 = access_t.replaceAll("\\r",
                                    "").replaceAll("\\n", "").replaceAll(" ",
                                    "");
                            String access_k2 = access_k.replaceAll("\\r", "")
                                    .replaceAll("\\n", "").replaceAll(" ", "");
                            access_sign = access_sign.replaceAll("\\r", "")
                                    .replaceAll("\\n", "").replaceAll(" ", "");

                            params.addParams("access_type", "3");
                            params.addParams("access_t", access_t2);
                            params.addParams("access_k", access_k2);
                            params.addParams("access_sign", access_sign);
                            params.addParams("appName", lifecode);
                            params.addParams("appId", lifecode);

                            HFLogger.i(TAG, "个人中心请求url" + url);
                            if (!"INVALID".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))) {
                                // Same callback pair: success decrypts with this call's key, and
                                // failure logs out and then posts BusEvent 20.
                                HttpClient2.getInstance().sendRequest(url, params, new HttpCallback() {
                                    @Override
                                    public void onSuccess(String data) {
                                        HFLogger.i(TAG, "获取个人中心加密信息成功");
                                        String decryptedJson = decryptPersonalData(data, aes_key);
                                        HFLogger.i(TAG, "获取个人中心解密信息成功");
                                        handlePersonalCenterResponse(decryptedJson);
                                    }

                                    @Override
                                    public void onFailure(Throwable t, String strMsg) {
                                        HFLogger.i(TAG, "个人中心信息失败：" + strMsg);
                                        //个人中心信息获取失败
                                        //主动退出登录
                                        getInstance().logout();
                                        EventBus.getDefault().post(new BusEvent(20, null, 1));
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a parsed response with code "0" and isTOAUser equal to FLAG_YES is kept. Every other
     * parsed outcome calls logout, while a body that fails to parse is only logged and leaves the
     * current state unchanged.
     */
    private void handlePersonalCenterResponse(String decryptedJson){
        PersonalCenter personalCenter = null;
        try {
            personalCenter = HFJson.parse(decryptedJson, PersonalCenter.class);
        } catch (IOException e) {
            HFLogger.e(TAG, e);
        }
        if (null == personalCenter) {
            HFLogger.e(TAG, "null == personalCenter");
        } else {
            HFLogger.d(TAG, "personalCenter code：" + personalCenter.getCode());
            if ("0".equals(personalCenter.getCode())) {
                // 请求成功情况下
                if (FLAG_YES.equals(personalCenter.getData()
                        .getIsTOAUser())) {
                    // 是TOA用户
                    personalData = personalCenter.getData();
                    // Saved under the app files directory as "PersonalCenterInfoFile"; logout
                    // deletes this same path, and getPersonalData reads it back.
                    SerializeUtils.saveObject(personalData, PAAnydoor.getInstance().getContext().getFilesDir()
                            + File.separator + "PersonalCenterInfoFile");
                    HFLogger.i(TAG, "获取到数据，准备发送广播");
                    //设置获取到个人中心信息
                    isLogin = true;
                    // The event with the data is posted only when the view is visible, but the
                    // field, the file and isLogin are updated either way.
                    if (isPcenterViewVisible()) {
                        EventBus.getDefault().post(new BusEvent(10, personalData));
                    }
                } else {
                    // A successful code for a non-TOA user is handled exactly like a failure.
                    getInstance().logout();
                }
            } else if ("910005".equals(personalCenter.getCode())) {
                // Code 910005 and any other non-zero code both end in logout, with no separate
                // handling here.
                getInstance().logout();
            } else {
                getInstance().logout();
            }
        }
    }

    /**
     * Fits str into fWidth pixels using textView's text size and appends "..." when withDots is
     * true, or nothing otherwise. If str fits, it is returned unchanged.
     */
    public static String ellipsizeText(boolean withDots, String str, TextView textView, float fWidth) {
        String REPLACE_STR = "...";
        try {
            if (withDots) {
                // 显示省略号
            } else {
                REPLACE_STR = "";
            }

            // A null str becomes "", and a null textView returns str untouched.
            if (str == null) {
                str = "";
            } else if (textView != null) {
                // 根据默认字号构建画笔
                float fTextSize = textView.getTextSize();
                Paint paint = new Paint();
                paint.setTextSize(fTextSize);

                // 获取字符串在字号为fTextSize时宽度
                float fTextWidht = paint.measureText(str);

                // A measured width of zero or less, as with an empty string, returns "".
                if (fTextWidht <= 0) {
                    str = "";
                    return str;
                } else if (fTextWidht <= fWidth) {
                    // TextView宽度已经满足，不用添加省略号
                    return str;
                } else {
                    // Estimates the cut by scaling the length, assuming evenly wide characters,
                    // then corrects by at most one character. For example, with length 10, width
                    // 200 and fWidth 100, nLen is 5. If the first 5 characters are wider than 100,
                    // it keeps 4; otherwise, if the first 6 still fit, it keeps 6; otherwise it
                    // keeps 5.
                    int nLen = (int) (fWidth / fTextWidht * str.length());
                    if (paint.measureText(str.substring(0, nLen)) > fWidth) {
                        nLen--;
                        str = str.substring(0, nLen) + REPLACE_STR;
                    } else if (nLen + 1 <= str.length()
                            && (paint.measureText(str.substring(0,
                            nLen + 1)) <= fWidth)) {
                        nLen++;
                        str = str.substring(0, nLen) + REPLACE_STR;
                    } else {
                        str = str.substring(0, nLen) + REPLACE_STR;
                    }
                    return str;
                }
            }
        } catch (Exception e) {
            // Any exception is logged, and str is returned in whatever state it had reached.
            HFLogger.e(TAG, e);
        }
        return str;
    }

    /**
     * 退出后清空账户信息并发广播
     */
    public final void logout() {
        // Memory is cleared first, then the file, so a later getPersonalData cannot reload the old
        // data.
        isLogin = false;
        personalData = null;

        File file = new File(PAAnydoor.getInstance().getContext().getFilesDir() + File.separator + "PersonalCenterInfoFile");
        if (file.exists()) {
            file.delete();
        }
        HFLogger.i(TAG, "退出登录了");
        // Uses the same event code 10 as a successful load, so listeners tell logout apart by the
        // null payload.
        EventBus.getDefault().post(new BusEvent(10, null));
    }

    /**
     * Lazily restores from the saved file after a restart, but isLogin is not set, so isLogin()
     * can be false while this returns data.
     */
    public final PersonalData getPersonalData() {
        if (personalData == null) {
            personalData = (PersonalData) SerializeUtils.readObject(PAAnydoor.getInstance().getContext().getFilesDir() + File.separator + "PersonalCenterInfoFile");
        }
        return personalData;
    }

    /**
     * True only after an accepted response in this process and before the next logout.
     */
    public final boolean isLogin() {
        return isLogin;
    }
}
