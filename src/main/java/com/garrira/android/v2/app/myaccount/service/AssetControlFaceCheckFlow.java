/*
 * Drives the face-check step of asset-control flows such as setting or resetting a trade password
 * or security questions. onPageCreate reads flowId, type and channel from the page bundle into
 * fields. onFaceCheckMessage posts the user's identity to the face-check service and starts the
 * camera preview once that succeeds. onDetectionFrame uploads the captured frame together with
 * device, token and flow fields. When that commit returns a flowId, finishWithFlow either hands it
 * back as an activity result or opens the next page chosen by type, and then finishes the
 * activity.
 */
package com.garrira.android.v2.app.myaccount.service;

import java.util.Map;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.inforetrieve.TradePwdResetFragment;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecCommitModel;
import com.garrira.android.v2.app.finance.ui.fragment.SetTradePwdFragment;
import com.garrira.android.v2.app.myaccount.security.AssetControlChannel;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.app.user.facecheck.FaceCheckBaseHelper;
import com.garrira.android.v2.app.user.navigation2.NavigationFacade;
import com.garrira.android.v2.app.user.remote.FaceCheckApi;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckUIFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;

public class AssetControlFaceCheckFlow extends FaceCheckBaseHelper {

    /**
     * Type codes are compared against the type field from the bundle, and they select both the
     * next page in jumpToNextPage and the step name in getFlowName.
     */
    public static String TYPE_SET_TRADE_PWD = "1";  //设置交易密码
    public static String TYPE_RESET_TRADE_PWD = "2";    //重置交易密码

    public static String TYPE_SET_SEC_QUESTION = "3";//设置安全保护问题
    public static String TYPE_RESET_SEC_QUESTION = "4";//重置安全保护问题
    /**
     * Type 5 has no branch in jumpToNextPage, so when needGoActivityResult is false the activity
     * just finishes without opening another page.
     */
    public static String TYPE_MODIFY_PHONE = "5";

    /**
     * These fields are filled by onPageCreate, then copied into the commit request and used for
     * routing. They stay null or false when the bundle is null, so needGoActivityResult is then
     * false even though the bundle default is true.
     */
    private String flowId;
    private String type;
    private String channel;
    private boolean needGoActivityResult;
    private boolean isNameAuthentication;

    @Override
    public void onPageCreate(Bundle bundle) {
        if (null != bundle) {
            flowId = bundle.getString("flowId");
            type = bundle.getString("type");
            channel = bundle.getString("channel");
            // A missing key defaults to true, so callers must pass false explicitly to get routing
            // to the next page instead of a returned result.
            needGoActivityResult = bundle.getBoolean("isNeedGoActivityResult", true);
            isNameAuthentication = bundle.getBoolean("isNameauthentication", false);
        }
    }

    /**
     * Builds the face-check fragment arguments from the asset-control face-check code, this class
     * and needGoActivityResult, then starts the fragment, passing needGoEntryActivityResult and
     * finishSelf through to startWithFlags.
     */
    public static void startFaceCheck(Bundle bundle, Activity activity, boolean needGoActivityResult, boolean needGoEntryActivityResult, boolean finishSelf) {
        Bundle arg = FaceCheckUIFragment.buildArguments(bundle, FaceCheckType.FACE_CHECK_FOR_ASSET_CONTROL.getCode(),
                needGoActivityResult, AssetControlFaceCheckFlow.class);

        FaceCheckUIFragment.startWithFlags(arg, activity, FaceCheckUIFragment.class, needGoEntryActivityResult, finishSelf);
    }

    @Override
    public boolean onFaceCheckMessage(final FaceCheckUIFragment fragment, String message) {
        // Loading is shown here and dismissed in afterResponse, so the indicator closes once the
        // request completes.
        Activity activity = fragment.getActivity();
        LoadingHelper.getInstance().show(activity);
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);

        String userName = GlobalApp.user.getUserName();
        // The user name falls back to the one saved in LoginPrefs when the in-memory user has
        // none, and it is inserted into the JSON text as is.
        String personInfo = String.format("{\"source\":\"3\",\"version\":\"1\",\"type\":\"NEWSECURITY\",\"userName\":\"%s\"}",
                TextUtils.isEmpty(userName) ? LoginPrefs.getUserName() : userName);

        Map<String, String> personMap = UrlBuilder.buildParams(personInfo);
        FaceCheckApi.postFaceCheckResult(personMap, new ResponseCallback<JsonModel>(loadingOptions) {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                // The camera preview starts only once the identity post succeeds.
                fragment.startPreview();
            }

            @Override
            public void onMappFailure(JsonModel data, ResponseInfo info) {

            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }

            @Override
            protected boolean beforeOnMappCallback(JsonModel model, ResponseInfo info) {
                // Server code 9999 is routed to handleErrorCode with the original message and no
                // error code, and true is returned instead of the base handling.
                if ("9999".equals(info.getCode())) {
                    handleErrorCode(fragment.getActivity(), fragment, message, null);
                    return true;
                }
                return super.beforeOnMappCallback(model, info);
            }

            @Override
            protected boolean beforeOnFailure(NetResponse errorValue) {
                // Network failures go to handleErrorCode with the response's error code; only when
                // that returns false does the base class handle the failure.
                return handleErrorCode(fragment.getActivity(), fragment, message, errorValue.getErrorCode()) ? true : super.beforeOnFailure(errorValue);
            }
        });


        return true;
    }

    @Override
    public boolean onDetectionFrame(final FaceCheckUIFragment fragment, PALivenessDetectionFrame logFrame, int errorCode) {
        final Activity activity = fragment.getActivity();
        LoadingHelper.getInstance().show(activity);
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);
        // Device id, unique key and token id are read up front and added to the frame JSON beside
        // the flow fields from onPageCreate.
        final String deviceId = DeviceIdUtil.getStoredDeviceId();
        final String uniqueKey = AppStateCache.getInstance().getDeviceUniqueKey();
        final String tokenId = UserDatabase.getInstance().getValue(GlobalApp.user.getUserId(), "token_id");

        JSONObject object = buildUploadJson(logFrame, errorCode);
        try {
            // When buildUploadJson yields null, no request is sent, so the else branch dismisses
            // the loading shown above; the catch does the same if a put fails.
            if (null != object) {
                object.put("deviceId", deviceId);
                object.put("uniqueKey", uniqueKey);
                object.put("tokenId", tokenId);
                object.put("flowId", flowId);
                object.put("type", type);
                object.put("channel", channel);
                FaceCheckApi.commitAssetControl(NBSJSONObjectInstrumentation.toString(object), new ResponseCallback<AssetControlSecCommitModel>(loadingOptions) {
                    @Override
                    public void onMappSuccess(AssetControlSecCommitModel data, ResponseInfo info) {
                        // Only a non-null flowId in the response moves the flow on; otherwise the
                        // page stays open.
                        if (data != null && data.flowId != null) {
                            finishWithFlow(fragment, data.flowId);
                        }
                    }

                    @Override
                    public void onMappFailure(AssetControlSecCommitModel data, ResponseInfo info) {

                    }

                    @Override
                    public void afterResponse() {
                        LoadingHelper.getInstance().dismiss(activity);
                    }
                });
            } else {
                LoadingHelper.getInstance().dismiss(activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LoadingHelper.getInstance().dismiss(activity);
        }

        return true;
    }


    /**
     * Does nothing if the activity is gone or finishing. With needGoActivityResult true, flowId
     * goes into a RESULT_OK intent. With it false, type "2" and flowId "abc",
     * TradePwdResetFragment opens. In every case the activity then finishes, and with false and an
     * empty flowId it only finishes.
     */
    public void finishWithFlow(FaceCheckUIFragment fragment, String flowId) {
        final Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing())
            return;
        if (needGoActivityResult) {//是否直接返回上一个界面
            Intent intent = new Intent();
            intent.putExtra("flowId", flowId);
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            if (StringUtils.isNotEmpty(flowId)) {//流转id非空时跳转下一页
                jumpToNextPage(activity, flowId);
            }
        }
        activity.finish();
    }


    /**
     * Types 1 and 2 open the trade-password fragments inside a RootControllerActivity. Types 3 and
     * 4 open the security protection screen with SkipIntoIndex 0 or 2 and the single-top flag. Any
     * other type opens nothing.
     */
    private void jumpToNextPage(Activity activity, String flowId) {
        // 设置交易密码1
        if (TYPE_SET_TRADE_PWD.equals(type)) {
            JumpRouter.from(activity)
                    .withArguments(SetTradePwdFragment.createArguments(false, flowId, false, true, isNameAuthentication))
                    .withFragment(SetTradePwdFragment.class)
                    .startWith(RootControllerActivity.class);

            // 重置交易密码2
        } else if (TYPE_RESET_TRADE_PWD.equals(type)) {
            JumpRouter.from(activity)
                    .withArguments(TradePwdResetFragment.createArguments(flowId, false))
                    .withFragment(TradePwdResetFragment.class)
                    .startWith(RootControllerActivity.class);

            // 设置预留问题3
        } else if (TYPE_SET_SEC_QUESTION.equals(type)) {
            Bundle bundle = new Bundle();
            bundle.putInt("SkipIntoIndex", 0);
            bundle.putString("flowId", flowId);
            NavigationFacade.goSecurityProtectionActivity(activity, bundle
                    , Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // 重置预留问题4
        } else if (TYPE_RESET_SEC_QUESTION.equals(type)) {
            Bundle bundle = new Bundle();
            bundle.putString("flowId", flowId);
            bundle.putInt("SkipIntoIndex", 2);
            NavigationFacade.goSecurityProtectionActivity(activity, bundle
                    , Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

    }

    /**
     * Returns a specific step name only for type 1 with the OTP-face channel, or for type 2 with
     * the voice-OTP-ID-face or token-ID-face channel. For example, type 1 with any other channel
     * falls through to the base name.
     */
    @Override
    public String getFlowName() {
        if (TYPE_SET_TRADE_PWD.equals(type)) {
            if(AssetControlChannel.CHANNEL_OTP_FACE.getValue().equals(channel)){
                return "set_trading_pwd_OTP_face_step2";
            }
        } else if (TYPE_RESET_TRADE_PWD.equals(type)) {
            if (AssetControlChannel.CHANNEL_VOICE_OTP_IDNO_FACE.getValue().equals(channel)) {
                return "myaccount_pws_refix_VoiceOTP_ID_face_step2";
            }else if(AssetControlChannel.CHANNEL_TOKEN_IDNO_FACE.getValue().equals(channel)){
                return"myaccount_pws_refix_token_ID_face_step2";
            }
        }

        return super.getFlowName();
    }

}
