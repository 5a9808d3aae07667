/*
 * Drives server-issued face-check tasks from query to completion. queryTask asks the backend for
 * tasks in NEW status and hands the response to a TaskResultCallback, and findFaceCheckTask picks
 * the first entry of a supported type. processTask then either opens the face-check screen
 * directly or, when request parameters are supplied, asks the user to confirm. On confirmation it
 * sends a type-specific request: a bank card lookup, a limit application or an asset-control
 * commit. Both non-null paths report the task as SUCCESS to the backend before acting, and callers
 * learn that a flow has ended through TaskCompleteCallback.onComplete. The single shared instance
 * owns a main-thread Handler that is used only to delay completion after a cancel.
 */
package com.garrira.android.v2.app.user.facecheck;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.inforetrieve.TradePwdResetFragment;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitApplyModel;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecCommitModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CurBankCardModel;
import com.garrira.android.v2.app.api.entity.user.facecheck.FaceCheckTaskModel;
import com.garrira.android.v2.app.user.remote.FaceCheckApi;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.navigation2.NavigationFacade;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;

public class FaceCheckTaskHelper {

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully constructed object to other threads.
     */
    private static volatile FaceCheckTaskHelper instance = null;

    /**
     * Bound to the main looper so delayed completion callbacks run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private FaceCheckTaskHelper() {}

    /**
     * Double-checked locking: the unsynchronized first check avoids taking the class lock once the
     * instance exists, and the second check inside the lock stops two threads that both saw null
     * from creating two instances.
     */
    public static FaceCheckTaskHelper getInstance() {
        if (instance == null) {
            synchronized (FaceCheckTaskHelper.class) {
                if (instance == null) {
                    instance = new FaceCheckTaskHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only these three task types are handled by processTask; any other value, including null,
     * returns false because equals is called on the constant.
     */
    public static boolean isFaceCheckTaskType(String taskType) {
        if ("CHANGE_CARD".equals(taskType)
                || "BANK_UPGRADE".equals(taskType)
                || "NEWSECURITY".equals(taskType)) {
            return true;
        }
        return false;
    }

    /**
     * Scans data in order and returns the first entry with a supported type, or null when the
     * model or its list is null or no entry matches. Example: types [OTHER, BANK_UPGRADE,
     * CHANGE_CARD] return the BANK_UPGRADE entry.
     */
    public static FaceCheckTaskModel.DataEntity findFaceCheckTask(FaceCheckTaskModel faceCheckTaskModel) {
        if (faceCheckTaskModel != null && faceCheckTaskModel.data != null) {
            int size = faceCheckTaskModel.data.size();
            for (int i = 0; i < size; ++i) {
                FaceCheckTaskModel.DataEntity entity = faceCheckTaskModel.data.get(i);
                if (isFaceCheckTaskType(entity.taskType)) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Delegates straight to findFaceCheckTask, so both give the same entry.
     */
    public static FaceCheckTaskModel.DataEntity getTaskData(FaceCheckTaskModel faceCheckTaskModel) {
        return findFaceCheckTask(faceCheckTaskModel);
    }

    /**
     * Asks the backend for tasks in NEW status and reports the outcome asynchronously through
     * taskResultCallback; type is not sent, only echoed back as the callback's from argument so
     * the caller can tell which query answered.
     */
    public void queryTask(final String type, final TaskResultCallback taskResultCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("source", "3");
            jsonObject.put("version", "1");
            jsonObject.put("status", "NEW");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response callback is bound to whatever activity is on top at the moment of the call.
        FaceCheckApi.getFaceCheckTask(UrlBuilder.buildParams(jsonObject.toString()), new ResponseCallback(GlobalApp.topActivity) {

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                // Server-side failures still pass the parsed model along, unlike the transport
                // failure handled below.
                handleFailure((FaceCheckTaskModel) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((FaceCheckTaskModel) model, info);
            }

            public void handleSuccess(FaceCheckTaskModel model, ResponseInfo info) {
                if (taskResultCallback != null) {
                    taskResultCallback.onResult(true, model, type);
                }
            }

            public void handleFailure(FaceCheckTaskModel model, ResponseInfo info) {
                if (taskResultCallback != null) {
                    taskResultCallback.onResult(false, model, type);
                }
            }

            @Override
            public void onFailure(NetResponse netResponse) {
                // The base class's default handling runs before the caller is told; no model was
                // parsed here, so null is passed.
                super.onFailure(netResponse);
                if (taskResultCallback != null) {
                    taskResultCallback.onResult(false, null, type);
                }
            }
        });
    }

    /**
     * Entry point for acting on one task, with three outcomes. A null entity completes
     * immediately. Empty requestParams launches the face-check activity. Otherwise requestParams
     * becomes the base JSON body of a follow-up request that is sent only after the user confirms.
     * callback may be null.
     */
    public void processTask(final Activity activity, final FaceCheckTaskModel.DataEntity entity, final String requestParams, final TaskCompleteCallback callback) {
        if (entity == null) {
            if (callback != null) {
                callback.onComplete();
            }
        } else if (StringUtils.isEmpty(requestParams)) {
            // The task is marked SUCCESS before the screen opens, and the report's response is
            // ignored.
            reportTaskStatus("SUCCESS", entity.id, entity.taskType);
            try {
                Bundle bundle = new Bundle();
                // Maps the task type to the face-check type code placed in the launch arguments;
                // an unsupported type leaves the key unset.
                if ("CHANGE_CARD".equals(entity.taskType)) {
                    bundle.putString("face_check_type", FaceCheckType.FACE_CHECK_FOR_EXCHANGE.getCode());
                } else if ("BANK_UPGRADE".equals(entity.taskType)) {
                    bundle.putString("face_check_type", FaceCheckType.FACE_CHECK_FOR_BANK_UPDATE.getCode());
                } else if ("NEWSECURITY".equals(entity.taskType)) {
                    bundle.putString("face_check_type", FaceCheckType.FACE_CHECK_FOR_ASSET_CONTROL.getCode());
                }
                // Ext info is copied field by field, and optString yields an empty string for
                // missing keys, so absent fields arrive as "" rather than null. A malformed string
                // throws JSONException, which jumps to the catch below.
                if (StringUtils.isNotEmpty(entity.taskExtInfo)) {
                    JSONObject extInfo = new JSONObject(entity.taskExtInfo);
                    bundle.putString("bankAccountId", extInfo.optString("bankAccountId"));
                    bundle.putString("cardPurposeList", extInfo.optString("cardPurposeList"));
                    bundle.putString("flowId", extInfo.optString("flowId"));
                    bundle.putString("type", extInfo.optString("type"));
                    bundle.putString("channel", extInfo.optString("channel"));
                    bundle.putBoolean("isNeedGoActivityResult", false);
                }
                bundle.putBoolean("is_pc_task", true);
                JumpRouter.with(GlobalApp.topActivity).withArguments(bundle).startActivity(FaceCheckActivity.class, 0x24000000);
                // Completion is signalled right after the activity is started, not when the face
                // check ends.
                if (callback != null) {
                    callback.onComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Dialog text suffix chosen by task type; it stays empty for an unsupported type, so
            // only the fixed prefix is shown.
            String content = "";
            if ("CHANGE_CARD".equals(entity.taskType)) {
                content = "解绑银行卡，确定继续解绑吗？";
            } else if ("BANK_UPGRADE".equals(entity.taskType)) {
                content = "取消账户限额，确定继续吗？";
            } else if ("NEWSECURITY".equals(entity.taskType)) {
                try {
                    // For NEWSECURITY an ext type of "1" picks one wording and any other value the
                    // other; a parse failure leaves content empty.
                    JSONObject jsonObject = new JSONObject(entity.taskExtInfo);
                    String type = jsonObject.optString("type");
                    if ("1".equals(type)) {
                        content = "设置交易密码，确定继续吗？";
                    } else {
                        content = "重置交易密码，确定继续吗？";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Auto-dismissing two-button confirmation; both outcomes go through the listener
            // below.
            AlertHelper.newBuilder(activity)
                    .setMessage("您刚在示例金融网站发起了通过人脸识别" + content)
                    .setAutoDismiss(true)
                    .setButtons("取消", "确定")
                    .setListener(new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder alert, int action) {
                            // 1: cancelled, 4: confirmed
                            if (action == 1) {
                                AlertHelper.dismiss(alert);

                                // Completion is posted to the main-thread handler 500 ms after the
                                // dismiss call instead of being invoked inline.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onComplete();
                                        }
                                    }
                                }, 500);
                            } else if (action == 4) {
                                // Reported as SUCCESS as soon as the user confirms, before the
                                // follow-up request is sent or answered.
                                reportTaskStatus("SUCCESS", entity.id, entity.taskType);
                                try {
                                    String extType = null;
                                    // Starts from the caller's requestParams with type set to the
                                    // task type; when ext info is present, that type is
                                    // overwritten below by the ext info's own type field.
                                    JSONObject faceCheckRequest = new JSONObject(requestParams);
                                    faceCheckRequest.put("type", entity.taskType);

                                    if ("NEWSECURITY".equals(entity.taskType)) {
                                        JSONObject message = faceCheckRequest.optJSONObject("message");
                                        // NEWSECURITY requests carry message as a JSON string
                                        // rather than a nested object.
                                        faceCheckRequest.put("message", message.toString());
                                    }

                                    if (StringUtils.isNotEmpty(entity.taskExtInfo)) {
                                        JSONObject extInfo = new JSONObject(entity.taskExtInfo);
                                        faceCheckRequest.put("bankAccountId", extInfo.optString("bankAccountId"));
                                        faceCheckRequest.put("cardPurposeList", extInfo.optString("cardPurposeList"));
                                        // extType stays null when taskExtInfo is empty, and
                                        // commitAssetControl sends nothing for a null type.
                                        extType = extInfo.optString("type");
                                        faceCheckRequest.put("type", extType);
                                        faceCheckRequest.put("flowId", extInfo.optString("flowId"));
                                        faceCheckRequest.put("channel", extInfo.optString("channel"));
                                    }


                                    // Example: a BANK_UPGRADE task whose ext info has type "x"
                                    // sends type "x" together with upgradeType "2" in the limit
                                    // application.
                                    if ("CHANGE_CARD".equals(entity.taskType)) {
                                        // get current bank account information
                                        fetchCurBankCard(activity, faceCheckRequest.toString(), callback);
                                    } else if ("BANK_UPGRADE".equals(entity.taskType)) {
                                        faceCheckRequest.put("upgradeType", "2");
                                        submitLimitApply(activity, faceCheckRequest.toString(), callback);
                                    } else if ("NEWSECURITY".equals(entity.taskType)) {
                                        // Asset-control requests also carry the stored device id,
                                        // the cached device unique key and the token_id value read
                                        // from the local user database under the current user id.
                                        String deviceId = DeviceIdUtil.getStoredDeviceId();
                                        String uniqueKey = AppStateCache.getInstance().getDeviceUniqueKey();
                                        String tokenId = UserDatabase.getInstance().getValue(GlobalApp.user.getUserId(), "token_id");
                                        faceCheckRequest.put("deviceId", deviceId);
                                        faceCheckRequest.put("uniqueKey", uniqueKey);
                                        faceCheckRequest.put("tokenId", tokenId);
                                        commitAssetControl(activity, faceCheckRequest.toString(), callback, extType);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).show();
        }
    }

    /**
     * Status report whose response handlers are both empty, so the result is ignored. Example:
     * ("SUCCESS", 42, "CHANGE_CARD") yields
     * {"source":"3","version":"1","type":"CHANGE_CARD","status":"SUCCESS","taskId":"42"}; taskId
     * is formatted inside quotes, so it is sent as a string.
     */
    private void reportTaskStatus(String status, int taskId, String type) {
        String params = String.format("{\"source\":\"3\",\"version\":\"1\",\"type\":\"%s\",\"status\":\"%s\",\"taskId\":\"%s\"}",
                type,
                status,
                taskId);
        FaceCheckApi.submitFaceCheckTask(UrlBuilder.buildParams(params), new ResponseCallback<JsonModel>(GlobalApp.topActivity) {
            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
            }
        });
    }

    /**
     * Sends the asset-control commit only when type is non-null; a null type returns with no
     * request, no loading indicator and no completion callback. Unlike the other calls, the body
     * is passed without UrlBuilder.buildParams.
     */
    private void commitAssetControl(final Activity activity, String requestBody, final TaskCompleteCallback callback, final String type) {
        if (type != null) {
            // Loading is shown here and dismissed in afterResponse, which also fires the
            // completion callback, so the success and failure handlers need not do either.
            LoadingHelper.getInstance().show(activity);
            LoadingOptions options = new LoadingOptions();
            options.setActivity(activity);
            FaceCheckApi.commitAssetControl(requestBody, new ResponseCallback(options) {

                @Override
                public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                    handleFailure((AssetControlSecCommitModel) jsonModel, responseInfo);
                }

                @Override
                public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                    handleSuccess((AssetControlSecCommitModel) jsonModel, responseInfo);
                }


                public void handleSuccess(AssetControlSecCommitModel assetControlSecCommitModel, ResponseInfo responseInfo) {
                    // Navigation needs the flowId returned by the commit, and nothing happens
                    // without it. Type "1" goes to the set-password page, "2" goes to the
                    // reset-password fragment, and any other value does nothing.
                    if (assetControlSecCommitModel != null && assetControlSecCommitModel.flowId != null) {
                        if ("1".equals(type)) {
                            // The last argument is true only when the cached account status is
                            // "1".
                            NavigationFacade.goSetTradePwdPage(activity, false, assetControlSecCommitModel.flowId, false, true, ("1".equals(GlobalApp.user.getAccountInfo().getStatus())));
                        } else if ("2".equals(type)) {
                            JumpRouter.with(activity).withArguments(TradePwdResetFragment.createArguments(assetControlSecCommitModel.flowId, false))
                                    .withFragment(TradePwdResetFragment.class)
                                    .startContainer(RootControllerActivity.class);
                        }
                    }
                }

                public void handleFailure(AssetControlSecCommitModel assetControlSecCommitModel, ResponseInfo responseInfo) {

                }

                @Override
                public void afterResponse() {
                    super.afterResponse();
                    LoadingHelper.getInstance().dismiss(activity);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
        }
    }

    /**
     * Submits the limit application. Unlike the other requests, loading is dismissed inside each
     * handler rather than in afterResponse.
     */
    private void submitLimitApply(final Activity activity, String requestBody, final TaskCompleteCallback callback) {
        LoadingHelper.getInstance().show(activity);
        LoadingOptions options = new LoadingOptions();
        options.setActivity(activity);
        FaceCheckApi.submitLimitApply(UrlBuilder.buildParams(requestBody), new ResponseCallback(options) {

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleFailure((UpdateLimitApplyModel) jsonModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleSuccess((UpdateLimitApplyModel) jsonModel, responseInfo);
            }

            public void handleSuccess(final UpdateLimitApplyModel updateLimitApplyModel, ResponseInfo responseInfo) {
                LoadingHelper.getInstance().dismiss(activity);
                // When resultId is "00", an acknowledgement dialog is shown and completion fires
                // when its single button is pressed; any other resultId completes at once with no
                // message.
                if ("00".equals(updateLimitApplyModel.resultId)) {
                    AlertHelper.newBuilder(activity)
                            .setMessage("人脸识别成功，您可至示例金融网站完成后续操作")
                            .setAutoDismiss(true)
                            .setButtons((CharSequence) "知道了")
                            .setListener(new AlertHelper.AlertActionListener() {
                                @Override
                                public void onAlertAction(AlertBuilder alert, int action) {
                                    if (callback != null) {
                                        callback.onComplete();
                                    }
                                }
                            }).show();
                } else {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }

            public void handleFailure(UpdateLimitApplyModel updateLimitApplyModel, ResponseInfo responseInfo) {
                LoadingHelper.getInstance().dismiss(activity);
                if (callback != null) {
                    callback.onComplete();
                }
            }

        });
    }

    /**
     * Looks up the user's current bank card and, on resultId "00", opens the success page; any
     * other result or a failure just ends the flow through afterResponse.
     */
    private void fetchCurBankCard(final Activity activity, String requestBody, final TaskCompleteCallback callback) {
        LoadingHelper.getInstance().show(activity);
        LoadingOptions options = new LoadingOptions();
        options.setActivity(activity);
        FaceCheckApi.getCurBankCard(UrlBuilder.buildParams(requestBody), new ResponseCallback(options) {

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleFailure((CurBankCardModel) jsonModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleSuccess((CurBankCardModel) jsonModel, responseInfo);
            }

            public void handleSuccess(CurBankCardModel curBankCardModel, ResponseInfo responseInfo) {
                if ("00".equals(curBankCardModel.resultId)) {
                    // update finance card status
                    if ("0".equals(curBankCardModel.isFinanceCardExist)) {
                        // Only the value "0" changes the cached account's status, and that change
                        // happens before the success page opens.
                        GlobalApp.user.getAccountInfo().setFinanceCardStatus("-1");
                    }
                    // Navigates from GlobalApp.topActivity rather than from the activity passed
                    // in.
                    NavigationFacade.gotoFaceCheckSuccessPage(GlobalApp.topActivity, curBankCardModel, true);
                }
            }

            public void handleFailure(CurBankCardModel curBankCardModel, ResponseInfo responseInfo) {

            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                LoadingHelper.getInstance().dismiss(activity);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * success is false for both server and transport failures, model is null for transport
     * failures, and from echoes the type given to queryTask.
     */
    public static interface TaskResultCallback {
        public void onResult(boolean success, FaceCheckTaskModel model, String from);
    }

    /**
     * Called on the immediate null-entity path, after the launch, after a cancel, or when a
     * follow-up request finishes, so callers can move on from processTask.
     */
    public static interface TaskCompleteCallback {
        public void onComplete();
    }
}
