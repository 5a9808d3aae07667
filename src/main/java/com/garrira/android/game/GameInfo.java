package com.garrira.android.game;

import android.net.Uri;

import org.json.JSONObject;

/**
 * The game entrance from the app config reply (result.gameConfigue.extranceUrl). domain is the
 * entrance's scheme and host, whose cookies are dropped at login.
 */
public class GameInfo {
    public static String domain;
    public String entranceUrl;

    public void resolveResponse(String json) {
        try {
            JSONObject result = new JSONObject(json).optJSONObject("result");
            JSONObject game = result == null ? null : result.optJSONObject("gameConfigue");
            if (game != null) {
                entranceUrl = game.optString("extranceUrl");
                Uri uri = Uri.parse(entranceUrl);
                if (uri.getHost() != null) {
                    domain = uri.getScheme() + "://" + uri.getHost();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
