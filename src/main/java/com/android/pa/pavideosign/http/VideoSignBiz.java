package com.android.pa.pavideosign.http;

import android.app.Activity;

import com.android.pa.pavideosign.imp.VideoAPI;
import com.android.pa.pavideosign.model.FaceTokenJsonCallBack;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the face-sign service: the sign token of a trade, the call's SDK parameters, and the
 * log lines that tell why a sign failed.
 */
public class VideoSignBiz {

    private final Activity activity;

    public VideoSignBiz(Activity activity) {
        this.activity = activity;
    }

    public void getVideoToken(String trxId, String productCategory, FaceTokenJsonCallBack callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("trxId", trxId == null ? "" : trxId);
        params.put("productCategory", productCategory == null ? "" : productCategory);
        ApiClient.requestAs(VideoAPI.class, ApiClient.ResponseType.String).getToken(params, callback);
    }

    /** Sends one log line for the token; the answer is not waited for. */
    public void updateLogInfo(String token, String logInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token == null ? "" : token);
        params.put("logInfo", logInfo == null ? "" : logInfo);
        LoadingOptions options = new LoadingOptions().setEnabled(false);
        options.setActivity(activity);
        ApiClient.requestAs(VideoAPI.class, ApiClient.ResponseType.Json).uploadLogInfo(params,
                new ResponseCallback<JsonModel>(options) {
                    @Override
                    public void onMappSuccess(JsonModel model, ResponseInfo info) {
                    }
                });
    }

    /** Ties the call to the token: its id, SIP account and SBC server. */
    public void bindSdkArgs(String callId, String account, String token, String callServer, ResponseCallback<JsonModel> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("callId", callId == null ? "" : callId);
        params.put("account", account == null ? "" : account);
        params.put("token", token == null ? "" : token);
        params.put("callServer", callServer == null ? "" : callServer);
        ApiClient.requestAs(VideoAPI.class, ApiClient.ResponseType.Json).uploadCallInfo(params, callback);
    }
}
