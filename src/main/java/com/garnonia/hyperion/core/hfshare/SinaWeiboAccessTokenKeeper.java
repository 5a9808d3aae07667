package com.garnonia.hyperion.core.hfshare;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's preferences between shares.
 */
public final class SinaWeiboAccessTokenKeeper {

    private static final String PREFERENCES_NAME = "hf_weibo_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES = "expires_time";

    private SinaWeiboAccessTokenKeeper() {
    }

    /** Stores token; a null context or token stores nothing. */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES, token.getExpiresTime())
                .apply();
    }

    /** The stored token, empty when none was stored; null for a null context. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(preferences.getString(KEY_UID, ""));
        token.setToken(preferences.getString(KEY_TOKEN, ""));
        token.setExpiresTime(preferences.getLong(KEY_EXPIRES, 0));
        return token;
    }
}
