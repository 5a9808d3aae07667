package com.garrira.android.util;

import com.garrira.android.account.CardInfo2;
import com.garrira.android.cache.UserCache;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.otp.TotpGenerator;
import com.garrira.android.v2.app.api.TokenApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import org.json.JSONObject;

/**
 * The device id that the server gives this install (kept in the preferences as "device_uuid"),
 * and the mobile token code made from the user's token.
 */
public class DeviceIdUtil {
    private static final String KEY_DEVICE_ID = "device_uuid";

    public static String getStoredDeviceId() {
        return SharedPrefsHelper.getInstance().getString(KEY_DEVICE_ID);
    }

    public static void storeDeviceId(String deviceId) {
        SharedPrefsHelper.getInstance().saveString(KEY_DEVICE_ID, deviceId);
    }

    public static String getDeviceId() {
        return getStoredDeviceId();
    }

    /** Asks the server for a device id when none is stored, and keeps the first one stored. */
    public static void requestDeviceId() {
        if (!"".equals(getStoredDeviceId())) {
            return;
        }
        ApiClient.requestAt(UrlBuilder.apiBase, TokenApi.class).getDeviceId(new ResponseCallback() {
            @Override
            public void callback(String url, String data, NetResponse response) {
                if (data == null || response.getCode() == -101) {
                    return;
                }
                try {
                    String deviceId = new JSONObject(data).getString("deviceId");
                    synchronized (SharedPrefsHelper.getInstance()) {
                        if ("".equals(getStoredDeviceId())) {
                            storeDeviceId(deviceId);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("DeviceIdUtil", "no device id in reply: " + e);
                }
            }
        });
    }

    /**
     * The current code of the user's mobile token: the TOTP of its seed at the server time (the
     * device clock less the stored span).
     */
    public static String getDeviceToken() {
        CardInfo2 token = UserCache.getInstance().getMobileDynCode();
        return TotpGenerator.generateTotp(System.currentTimeMillis() - token.getUpdateTime(),
                token.getCardNumber(), token.getIconUrl());
    }
}
