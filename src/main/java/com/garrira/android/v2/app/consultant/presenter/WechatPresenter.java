/*
 * Sends two requests for a WechatView. queryWechat fetches a WechatQueryJsonDataModel and hands it
 * to the view, and sendEntryType posts an entry and a type and reports completion. Both show
 * loading first and put entry, sceneName or type into the body only when that value is non-empty.
 */
package com.garrira.android.v2.app.consultant.presenter;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.WechatQueryJsonDataModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPresenter {
    private Activity activity;
    private WechatView view;

    public WechatPresenter(Activity activity, WechatView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Loading is shown on every call, but on success it is dismissed only when withLoading is
     * true; both failure paths dismiss it regardless.
     */
    public void queryWechat(String entry, String sceneName, final boolean withLoading) {
        LoadingHelper.getInstance().show(activity);
        JSONObject body = new JSONObject();
        try {
            // Empty values are left out of the body rather than sent.
            if(StringUtils.isNotEmpty((CharSequence) entry)) {
                body.put("entry", entry);
            }
            if(StringUtils.isNotEmpty((CharSequence) sceneName)) {
                body.put("sceneName", sceneName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConsultantApi.getWechatQuery(UrlBuilder.buildJsonParams(body), new ResponseCallback<WechatQueryJsonDataModel>(activity) {
            @Override
            public void onMappSuccess(WechatQueryJsonDataModel response, ResponseInfo info) {
                if (response != null) {
                    view.showWechatInfo(response);
                }
                if (withLoading) {
                    LoadingHelper.getInstance().dismiss(activity);
                }
            }

            @Override
            public void onMappFailure(WechatQueryJsonDataModel response, ResponseInfo info) {
                LoadingHelper.getInstance().dismiss(activity);
            }

            @Override
            public void onFailure(NetResponse netResponse) {
                super.onFailure(netResponse);
                LoadingHelper.getInstance().dismiss(activity);
            }
        });
    }

    public void sendEntryType(String type, String entry) {
        LoadingHelper.getInstance().show(activity);
        JSONObject body = new JSONObject();
        try {
            if(StringUtils.isNotEmpty((CharSequence) entry)) {
                body.put("entry", entry);
            }
            if(StringUtils.isNotEmpty((CharSequence) type)) {
                body.put("type", type);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        ConsultantApi.getNoticeStatus(UrlBuilder.buildJsonParams(body), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel response, ResponseInfo info) {
                // Success reports false to the view; onMappFailure makes no view call.
                view.onSendFinished(false);
            }

            @Override
            public void onMappFailure(JsonModel response, ResponseInfo info) {

            }

            @Override
            public void afterResponse() {
                // Loading is dismissed before the base afterResponse runs.
                LoadingHelper.getInstance().dismiss(activity);
                super.afterResponse();
            }
        });
    }

    public interface WechatView {
        void showWechatInfo(WechatQueryJsonDataModel model);

        void onSendFinished(boolean success);
    }

}
