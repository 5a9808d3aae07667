package com.garrira.android.v2.app.club.api;

import com.garrira.android.v2.app.api.LumiApi;
import com.garrira.android.v2.app.api.entity.lumi.LumiDetailListModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.callback.RawCallback;

import java.util.Map;

/**
 * Static entry point for the points (club) requests of LumiApi: the points detail list (M6120),
 * the contact notice (M5024) and its confirmation (M5025). The notice calls are read raw.
 */
public class ClubApi {

    public static void getLumiDetailList(Map<String, String> params, ResponseCallback<LumiDetailListModel> callback) {
        ApiClient.requestAs(LumiApi.class, ApiClient.ResponseType.Json).requestLumiDetailList(params, callback);
    }

    public static void fetchContactNotice(Map<String, String> params, RawCallback callback) {
        ApiClient.request(LumiApi.class).submitLumiRequest(params, callback);
    }

    public static void submitContactConfirm(Map<String, String> params, RawCallback callback) {
        ApiClient.request(LumiApi.class).submitLumiConfirm(params, callback);
    }
}
