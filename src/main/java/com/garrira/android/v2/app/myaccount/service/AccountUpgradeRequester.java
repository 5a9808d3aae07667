/*
 * Sends the account-limit upgrade, account-type upgrade and face-check application requests. Each
 * request is wrapped in a ResponseCallback that shows a loading indicator before the call and
 * dismisses it in afterResponse. The first two methods return the parsed model through
 * ActivityCallback.onResult with a success flag. They do nothing when the callback is null,
 * because the callback supplies the Activity. All three methods intercept response code "9999" and
 * network failures and pass control to FaceCheckBaseHelper.handleErrorCode, so a face check can
 * take over instead of a normal result. requestFaceCheckBankUpdate is the face-check step itself:
 * on success it calls the fragment's startPreview().
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitApplyModel;
import com.garrira.android.v2.app.user.remote.BankCardApi;
import com.garrira.android.v2.app.user.remote.FaceCheckApi;
import com.garrira.android.v2.app.user.facecheck.FaceCheckBaseHelper;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckBaseFragment;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import service.garrira.common.EventBus2;

/**
 * 账户升级 请求
 */
public class AccountUpgradeRequester {

    /**
     * 提交限额升级申请
     */
    public void submitBankUpdate(final Fragment fragment, String route, String json,
                                 final ActivityCallback<UpdateLimitApplyModel, Activity> callback) {
        // The callback is the only source of the Activity for both the loader and the response
        // handler, so a null callback means no request is sent and no result is delivered.
        if (callback != null) {
            // Route "1" gets a dialog with a fixed message instead of the plain loading indicator;
            // any other route, including null, gets the plain one. Either is dismissed in
            // afterResponse through the same Activity.
            if ("1".equals(route)) {
                LoadingHelper.getInstance().showDialog(callback.getActivity(), "连接到银联", false);
            } else {
                LoadingHelper.getInstance().show(callback.getActivity());
            }

            final Activity activity = callback.getActivity();
            // The caller's json string is encoded by UrlBuilder.buildParams as it is; its content
            // is not checked here.
            BankCardApi.applyUpdateLimit(UrlBuilder.buildParams(json), new ResponseCallback<UpdateLimitApplyModel>(activity) {
                @Override
                public void onMappSuccess(UpdateLimitApplyModel jsonModel, ResponseInfo responseInfo) {
                    handleSuccess(jsonModel, responseInfo);
                }

                @Override
                public void onMappFailure(UpdateLimitApplyModel jsonModel, ResponseInfo responseInfo) {
                    handleFailure(jsonModel, responseInfo);
                }

                // handleSuccess and handleFailure only map the two outcomes onto onResult(model,
                // true) and onResult(model, false), passing on whatever model the response
                // callback received.
                public void handleSuccess(UpdateLimitApplyModel jsonModel, ResponseInfo responseInfo) {
                    if (callback != null) {
                        callback.onResult(jsonModel, true);
                    }
                }

                public void handleFailure(UpdateLimitApplyModel jsonModel, ResponseInfo responseInfo) {
                    if (callback != null) {
                        callback.onResult(jsonModel, false);
                    }
                }

                // 处理人脸识别
                @Override
                protected boolean beforeOnMappCallback(UpdateLimitApplyModel jsonModel, ResponseInfo responseInfo) {
                    // Applies only when the caller passed a FaceCheckBaseFragment. Code "9999"
                    // starts the bank-update face check and returns true whatever handleErrorCode
                    // returns. Any other code, or any other fragment type including null, falls
                    // through to the superclass.
                    if (fragment instanceof FaceCheckBaseFragment && "9999".equals(responseInfo.getCode())) {
                        FaceCheckBaseHelper.handleErrorCode(activity, (FaceCheckBaseFragment) fragment, FaceCheckType.FACE_CHECK_FOR_BANK_UPDATE.getCode(), null);
                        return true;
                    }

                    return super.beforeOnMappCallback(jsonModel, responseInfo);
                }

                @Override
                protected boolean beforeOnFailure(NetResponse netResponse) {
                    // For network-level failures, true is returned only if handleErrorCode reports
                    // that it handled the error code; otherwise the superclass decides.
                    if (fragment instanceof FaceCheckBaseFragment
                            && FaceCheckBaseHelper.handleErrorCode(activity, (FaceCheckBaseFragment) fragment,
                                                                FaceCheckType.FACE_CHECK_FOR_BANK_UPDATE.getCode(), netResponse.getErrorCode())) {
                        return true;
                    }

                    return super.beforeOnFailure(netResponse);
                }

                @Override
                public void afterResponse() {
                    if (callback != null) {
                        LoadingHelper.getInstance().dismiss(callback.getActivity());
                    }
                }
            });
        }

    }

    /**
     * 账户升级
     */
    public void upgradeAccountType(final Fragment fragment, String params, final ActivityCallback<JsonModel, Activity> callback) {
        // Same null guard and face-check interception as submitBankUpdate, but this method uses
        // only the plain loading indicator.
        if (null != callback) {
            LoadingHelper.getInstance().show(callback.getActivity());
            // params is placed into the JSON as it is; for example, params "2" yields
            // {"upgradeType":"2"}.
            String json = String.format("{\"upgradeType\":\"%s\"}", params);
            final Activity activity = callback.getActivity();
            BankCardApi.upgradeAccount(UrlBuilder.buildParams(json), new ResponseCallback<JsonModel>(activity) {
                @Override
                public void onMappSuccess(JsonModel baseModel, ResponseInfo responseInfo) {
                    // 升级完成就发通知刷新数据
                    EventBus2.getInstance().publish("account_limit_upgrade", EventBus2.EventType.FRESH);
                    if (callback != null) {
                        callback.onResult(baseModel, true);
                    }
                }

                @Override
                public void onMappFailure(JsonModel baseModel, ResponseInfo responseInfo) {
                    if (callback != null) {
                        callback.onResult(baseModel, false);
                    }
                }

                @Override
                protected boolean beforeOnMappCallback(JsonModel jsonModel, ResponseInfo responseInfo) {
                    // Uses the bank-update face-check code rather than a caller-supplied type, so
                    // any face check started from here is of that kind.
                    if (fragment instanceof FaceCheckBaseFragment && "9999".equals(responseInfo.getCode())) {
                        FaceCheckBaseHelper.handleErrorCode(activity, (FaceCheckBaseFragment) fragment, FaceCheckType.FACE_CHECK_FOR_BANK_UPDATE.getCode(), null);
                        return true;
                    }

                    return super.beforeOnMappCallback(jsonModel, responseInfo);
                }

                @Override
                protected boolean beforeOnFailure(NetResponse netResponse) {
                    if (fragment instanceof FaceCheckBaseFragment
                            && FaceCheckBaseHelper.handleErrorCode(activity, (FaceCheckBaseFragment) fragment,
                                                                FaceCheckType.FACE_CHECK_FOR_BANK_UPDATE.getCode(), netResponse.getErrorCode())) {
                        return true;
                    }

                    return super.beforeOnFailure(netResponse);
                }

                @Override
                public void afterResponse() {
                    if (callback != null) {
                        LoadingHelper.getInstance().dismiss(callback.getActivity());
                    }
                }
            });
        }
    }

    /**
     * 申请银行卡升级的人脸识别
     */
    public void requestFaceCheckBankUpdate(final FaceCheckBaseFragment fragment, final String type) {

        // fragment must be non-null, because its Activity drives both the loader and the
        // LoadingOptions given to the response callback.
        LoadingHelper.getInstance().show(fragment.getActivity());
        LoadingOptions options = new LoadingOptions();
        options.setActivity(fragment.getActivity());
        // Falls back to the user name stored in LoginPrefs when the session's name is null or
        // empty; source, version and type in the body are fixed.
        final String userName = GlobalApp.user.getUserName();
        FaceCheckApi.applyFaceCheck(UrlBuilder.buildParams(String.format("{\"source\":\"3\",\"version\":\"1\",\"type\":\"BANK_UPGRADE\",\"userName\":\"%s\"}",
                TextUtils.isEmpty(userName) ? LoginPrefs.getUserName() : userName)),
                new ResponseCallback<JsonModel>(options) {

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                // Only success moves the flow on, by calling startPreview(). onMappFailure is
                // empty, so a failed application just dismisses the loader in afterResponse.
                fragment.startPreview();
            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }

            @Override
            protected boolean beforeOnMappCallback(JsonModel jsonModel, ResponseInfo responseInfo) {
                // Unlike the other two methods, there is no instanceof check, and the caller's own
                // type is forwarded to handleErrorCode instead of the bank-update code.
                if ("9999".equals(responseInfo.getCode())) {
                    FaceCheckBaseHelper.handleErrorCode(fragment.getActivity(), fragment, type, null);
                    return true;
                }

                return super.beforeOnMappCallback(jsonModel, responseInfo);
            }

            @Override
            protected boolean beforeOnFailure(NetResponse netResponse) {
                if (FaceCheckBaseHelper.handleErrorCode(fragment.getActivity(), fragment, type, netResponse.getErrorCode())) {
                    return true;
                }

                return super.beforeOnFailure(netResponse);
            }
        });
    }
}
