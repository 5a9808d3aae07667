/*
 * Wraps the asset-control network calls used by the security pages: querying and committing a
 * security channel, querying the pay channel and querying the manual-service pay result. Each call
 * reports through ResultCallback, which supplies the activity used for the loading indicator and
 * receives the response model with a success flag. Every request method returns at once when the
 * callback is null and sends nothing when its activity is null. A static helper sets title bar
 * text from an action name.
 */
package com.garrira.android.v2.app.myaccount.service;

import java.util.Map;
import android.app.Activity;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.v2.app.api.entity.finance.PayUnionJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecChannelModel;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecCommitModel;
import com.garrira.android.v2.app.api.entity.user.ManualServicePayUnionResultModel;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.app.user.remote.ManualServiceApi;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.EventBus2;

public class AssetControlManager {

    /**
     * 查询安全渠道
     */
    public void querySecChannel(final String type, final ResultCallback<AssetControlSecChannelModel, Activity> callback) {
        if (callback == null) return;
        if (callback.getActivity() != null) {
            LoadingHelper.getInstance().show(callback.getActivity());
            final String tokenId = UserDatabase.getInstance().getValue(GlobalApp.user.getUserId(), "token_id");
            final String deviceId = DeviceIdUtil.getStoredDeviceId();
            final String uniqueKey = AppStateCache.getInstance().getDeviceUniqueKey();

            JSONObject object = new JSONObject();
            try {
                object.put("type", type);
                object.put("deviceId", deviceId);
                object.put("uniqueKey", uniqueKey);
                object.put("tokenId", tokenId);
            } catch (JSONException e) {
                // A failed put is only logged, so the request still goes out with whatever fields
                // were already added.
                e.printStackTrace();
            }

            LoadingOptions loadingOptions = new LoadingOptions();
            loadingOptions.setActivity(callback.getActivity());
            AccountRequests.fetchAssetControlChannel(NBSJSONObjectInstrumentation.toString(object), new ResponseCallback<AssetControlSecChannelModel>(loadingOptions) {
                @Override
                public void onMappSuccess(AssetControlSecChannelModel data, ResponseInfo info) {
                    if (callback != null) {
                        callback.deliverResult(data, true);
                    }
                }

                @Override
                public void onMappFailure(AssetControlSecChannelModel data, ResponseInfo info) {
                    if (callback != null) {
                        callback.deliverResult(data, false);
                    }
                }

                @Override
                public void afterResponse() {
                    LoadingHelper.getInstance().dismiss(callback.getActivity());
                    // After every response, success or failure, a FINISH event is published under
                    // the key TYPE_SET_TRADE_PWD.
                    EventBus2.getInstance().publish("TYPE_SET_TRADE_PWD", EventBus2.EventType.FINISH);
                }
            });
        }
    }

    /**
     * 提交安全渠道
     */
    public void commitSecChannel(String type, final ResultCallback<AssetControlSecCommitModel, Activity> callback) {
        if (callback == null) return;
        if (callback.getActivity() != null) {
            LoadingHelper.getInstance().show(callback.getActivity());
            LoadingOptions loadingOptions = new LoadingOptions();
            loadingOptions.setActivity(callback.getActivity());
            AccountRequests.commitAssetControl(type, new ResponseCallback<AssetControlSecCommitModel>(loadingOptions) {
                @Override
                public void onMappSuccess(AssetControlSecCommitModel data, ResponseInfo info) {
                    if (callback != null) {
                        callback.deliverResult(data, true);
                    }
                }

                @Override
                public void onMappFailure(AssetControlSecCommitModel data, ResponseInfo info) {
                    if (callback != null) {
                        callback.deliverResult(data, false);
                    }
                }

                @Override
                public void afterResponse() {
                    LoadingHelper.getInstance().dismiss(callback.getActivity());
                }
            });
        }
    }

    /**
     * 查询支付渠道接口
     */
    public void queryPayUnion(final String type, final String flowId, final ResultCallback<PayUnionJsonModel, Activity> callback) {
        if (callback == null) return;
        if (callback.getActivity() != null) {
            LoadingHelper.getInstance().show(callback.getActivity());
            // The body is built by text formatting. For example, type "1" and flowId "f9" give
            // {"type":"1", "flowId":"f9"}, and a null argument becomes the text null.
            String bodyParams = String.format("{\"type\":\"%s\", \"flowId\":\"%s\"}", type, flowId);
            LoadingOptions loadingOptions = new LoadingOptions();
            loadingOptions.setActivity(callback.getActivity());
            AccountRequests.fetchPayUnion(bodyParams, new ResponseCallback<PayUnionJsonModel>(loadingOptions) {
                @Override
                public void onMappSuccess(PayUnionJsonModel data, ResponseInfo info) {
                    if (callback != null) {
                        callback.deliverResult(data, true);
                    }
                }

                @Override
                public void onMappFailure(PayUnionJsonModel data, ResponseInfo info) {
                    if (callback != null) {
                        callback.deliverResult(data, false);
                    }
                }

                @Override
                public void afterResponse() {
                    LoadingHelper.getInstance().dismiss(callback.getActivity());
                }
            });
        }
    }

    /**
     * 查询人工服务支付结果
     */
    public void queryManualPayUnion(final String type, final String flowId, final ResultCallback<ManualServicePayUnionResultModel, Activity> callback) {
        if (callback == null) return;
        if (callback.getActivity() != null) {
            LoadingHelper.getInstance().show(callback.getActivity());
            String bodyParams = String.format("{\"type\":\"%s\", \"flowId\":\"%s\"}", type, flowId);
            Map<String, String> bodyMap = UrlBuilder.buildParams(bodyParams);
            // Unlike the other calls, the response callback is built from the activity itself
            // rather than from a LoadingOptions, and the body is first converted to a parameter
            // map.
            ManualServiceApi.getPayUnionResult(bodyMap, new ResponseCallback<ManualServicePayUnionResultModel>(callback.getActivity()) {
                @Override
                public void onMappSuccess(ManualServicePayUnionResultModel data, ResponseInfo info) {
                    if (callback != null) {
                        callback.deliverResult(data, true);
                    }
                }

                @Override
                public void onMappFailure(ManualServicePayUnionResultModel data, ResponseInfo info) {
                    if (callback != null) {
                        callback.deliverResult(data, false);
                    }
                }

                @Override
                public void afterResponse() {
                    LoadingHelper.getInstance().dismiss(callback.getActivity());
                }
            });
        }
    }

    /**
     * Only the five listed actions change the title; any other action, or null, leaves the title
     * as it was.
     */
    public static void setTitleForAction(TitleView titleView, String action) {
        if ("createTradePwd".equals(action)) {
            titleView.setTitle("设置交易密码");
        } else if ("resetTradePwd".equals(action)) {
            titleView.setTitle("重置交易密码");
        } else if ("createSecQuestion".equals(action)) {
            titleView.setTitle("设置安全保护问题");
        } else if ("resetSecQuestion".equals(action)) {
            titleView.setTitle("重置安全保护问题");
        } else if ("modifyPhoneNo".equals(action)) {
            titleView.setTitle("修改手机号码");
        }
    }

    /**
     * Callers provide the activity used to show and dismiss loading. deliverResult receives the
     * response model with true from onMappSuccess or false from onMappFailure.
     */
    public interface ResultCallback<T, F extends Activity> {
        void deliverResult(T t, boolean success);

        F getActivity();
    }
}
