/*
 * Loads recharge form data and submits a recharge through ChargeApi, reporting progress and
 * results to the LoadCallback given at construction. Both requests first call onFinished(false,
 * ...), finish with onComplete in afterResponse, and pass mapped failures with their entity to
 * onFailure2. Each request body is a JSONObject turned into parameters by
 * UrlBuilder.buildJsonParams.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.entity.finance.ChargeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ChargeResponseJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.remote.ChargeApi;
import com.garrira.android.v2.base.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeController {
    /**
     * Receives the state and failure calls for both requests; the activity is what every
     * ResponseCallback is built with.
     */
    private LoadCallback view;
    private Activity activity;


    public ChargeController(LoadCallback chargeView, Activity activity) {
        this.view = chargeView;
        this.activity = activity;
    }

    /**
     * Same as requestCharge with an empty from value.
     */
    public void loadCharge() {
        requestCharge("");
    }


    public void requestCharge(final String from) {
        // Called before the request with an empty message; submitRecharge passes a submitting text
        // here instead.
        view.onFinished(false, "");
        JSONObject params = new JSONObject();
        // A failed put is printed and skipped, and the request still goes out with the keys added
        // so far.
        try {
            params.put("from", from);
            params.put("deviceId", DeviceIdUtil.getStoredDeviceId());
            params.put("uniqueKey", AppStateCache.getInstance().getDeviceUniqueKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseCallback<ChargeJsonDataModel> responseCallback = new ResponseCallback<ChargeJsonDataModel>(activity) {

            @Override
            public void onMappSuccess(ChargeJsonDataModel entity, ResponseInfo info) {
                if (entity != null) {
                    Logger.info("LuJsonV2", "recharge==========" + entity.resultId);
                }
                // onSuccess is called even when the entity is null; only the log line skips a null
                // entity.
                view.onSuccess(entity);
            }

            @Override
            public void onMappFailure(ChargeJsonDataModel entity, ResponseInfo info) {
                if (info != null) {
                    Logger.info("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
               view.onFailure2(entity);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }
        };

        ChargeApi.charge(UrlBuilder.buildJsonParams(params),responseCallback);
    }

    /**
     * The success result goes to the ModelCallback given for this call, while failure and
     * completion still go to the controller's view.
     */
    public void submitRecharge(final ModelCallback callback, JSONObject params) {
        view.onFinished(false, "正在提交");
        ResponseCallback<ChargeResponseJsonDataModel> responseCallback = new ResponseCallback<ChargeResponseJsonDataModel>(activity) {
            @Override
            public void onMappSuccess(ChargeResponseJsonDataModel entity, ResponseInfo info) {
                if (entity != null) {
                    Logger.info("LuJsonV2", "recharge submit==========" + entity.resultId);
                }
                callback.onResult(entity);
            }

            @Override
            public void onMappFailure(ChargeResponseJsonDataModel entity, ResponseInfo info) {
                if (info != null) {
                    Logger.info("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
               view.onFailure2(entity);
            }

            @Override
            public void afterResponse() {
               view.onComplete();
            }
        };
        ChargeApi.getChargeResult(UrlBuilder.buildJsonParams(params),responseCallback);
    }
}
