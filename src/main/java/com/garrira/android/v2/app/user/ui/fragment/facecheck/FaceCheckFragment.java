/*
 * Runs one face liveness check for one of three purposes: login, turning on face recognition in
 * settings, or changing a bank card. The purpose comes from the "face_check_type" argument read in
 * onCreate. onViewReady starts the check through a FaceCheckRequester, and onDetectionFrame builds
 * a JSON body for that purpose from each frame and passes it to the matching verify call.
 * onFaceResult forwards a result to a host activity that implements FaceCheckResultListener. In
 * login mode, leaving the page, button taps and some HTTP status codes send the user on through
 * FaceCheckLoginActivity.navigateAfterCheck, picking the lock screen when the current user has a
 * lock pattern.
 */
package com.garrira.android.v2.app.user.ui.fragment.facecheck;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.user.facecheck.FaceCheckRequester;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;
import service.garrira.common.LoginConstants;

public class FaceCheckFragment extends FaceCheckBaseFragment implements View.OnClickListener, ResponseHandler.ResponseListener {

    /**
     * Code of the chosen FaceCheckType, compared with each type's getCode() throughout; a null or
     * unknown value never matches, so it takes the generic branches.
     */
    private String faceCheckType;
    /**
     * Read only for the settings type and sent as flowId in the settings request, where null
     * becomes an empty string.
     */
    private String flowId;

    /**
     * Read only for the exchange type and sent in the CHANGE_CARD request, where null becomes an
     * empty string.
     */
    private String bankAccountId;
    /**
     * Read only for the exchange type; it goes into the CHANGE_CARD JSON and is also passed to
     * verifyBankCard on its own.
     */
    private String cardPurposeList;

    /**
     * Sends the start and verify requests. It is created in onCreate, so onViewReady and
     * onDetectionFrame depend on onCreate having run first. It is separate from the presenter
     * field that onFaceResult resets.
     */
    private FaceCheckRequester presenter2;

    /**
     * Implemented by the host activity to receive the verify response model together with the
     * captured face image as a Base64 string.
     */
    public interface FaceCheckResultListener {
        public void onFaceCheckResult(JsonModel jsonModel, String imageBase64);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Without arguments all type-specific fields stay null, so onInitView takes its generic
        // branch and onDetectionFrame sends no request.
        if (bundle != null) {
            faceCheckType = bundle.getString("face_check_type");
            if (FaceCheckType.FACE_CHECK_FOR_EXCHANGE.getCode().equals(faceCheckType)) {
                bankAccountId = bundle.getString("bankAccountId");
                cardPurposeList = bundle.getString("cardPurposeList");
            } else if (FaceCheckType.FACE_CHECK_FOR_SETTING.getCode().equals(faceCheckType)) {
                flowId = bundle.getString("flowId");
            }
        }

        presenter2 = new FaceCheckRequester();

        // Result code 1 on the login channel starts the check again through onViewReady; other
        // codes are ignored.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {

            @Override
            public void onLoginResult(LoginStateListener.LoginResult result) {
                switch (result.resultCode) {
                    case 1:
                        onViewReady();
                        break;
                }
            }

            @Override
            public String getPageName() {
                return FaceCheckFragment.class.getSimpleName();
            }
        });
    }


    @Override
    protected void onViewReady() {
        presenter2.startCheck(this, faceCheckType);
    }

    @Override
    protected void onInitView(View rootView) {
        // The gesture-lock link and its divider are made visible only when the stored user name
        // has a lock pattern; otherwise they keep their layout visibility.
        if (LoginNavigator.hasLockPattern(LoginPrefs.getUserName())) {
            gestureLockText.setVisibility(View.VISIBLE);
            gestureLockText.setOnClickListener(this);
            rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        otherAccountLoginText.setOnClickListener(this);

        // Login mode shows a white title on a transparent bar, hides the left button, and shows
        // the profile name, falling back to the stored login name when that is empty. Settings and
        // every other type use the default title bar and hide the name and the other-login views.
        if (FaceCheckType.FACE_CHECK_FOR_LOGIN.getCode().equals(faceCheckType)) {
            String realName = GlobalApp.user.getUserName();
            titleView.setTitle("人脸识别登录");
            titleView.setTitleTextColor(Color.WHITE);
            titleView.setLeftText(getResources().getString(R.string.alertclose));
            titleView.setLeftVisible(false);
            titleView.setBackgroundColor(Color.parseColor("#00ffffff"));
            userNameText.setText(StringUtils.isEmpty(realName) ? LoginPrefs.getUserName() : realName);
            userNameText.setVisibility(View.VISIBLE);
            otherLoginTypeView.setVisibility(View.VISIBLE);

        } else if (FaceCheckType.FACE_CHECK_FOR_SETTING.getCode().equals(faceCheckType)) {
            titleView.setTitle("设置人脸识别");
            ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
            userNameText.setVisibility(View.GONE);
            otherLoginTypeView.setVisibility(View.GONE);
        } else {
            titleView.setTitle("人脸识别");
            ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
            userNameText.setVisibility(View.GONE);
            otherLoginTypeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean canExit() {
        // Only in login mode with FaceCheckLoginActivity as host does leaving the page navigate
        // and return true, to the lock screen when a lock pattern exists and to the login screen
        // otherwise. Any other type or host returns false.
        if (FaceCheckType.FACE_CHECK_FOR_LOGIN.getCode().equals(faceCheckType)) {
            if (LoginNavigator.hasLockPattern(LoginPrefs.getUserName()) && getActivity() instanceof FaceCheckLoginActivity) {
                ((FaceCheckLoginActivity) getActivity()).navigateAfterCheck(true);
                return true;
            } else if (getActivity() instanceof FaceCheckLoginActivity) {
                ((FaceCheckLoginActivity) getActivity()).navigateAfterCheck(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        // The gesture-lock link navigates only when a lock pattern exists and the host is
        // FaceCheckLoginActivity.
        if (id == R.id.gesture_lock) {
            boolean isPattern = LoginNavigator.hasLockPattern(LoginPrefs.getUserName());
            if (isPattern && getActivity() instanceof FaceCheckLoginActivity) {
                ((FaceCheckLoginActivity) getActivity()).navigateAfterCheck(true);
            }
        } else if (id == R.id.other_account_login) {
            if (getActivity() instanceof FaceCheckLoginActivity) {
                // Switching account sets both logout flags and then opens the login screen, where
                // navigateAfterCheck(false) also hides the account.
                LoginNavigator.setLogoutFlags(true, true);
                ((FaceCheckLoginActivity) getActivity()).navigateAfterCheck(false);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void showErrorDialog(String errorDescription) {
        AlertHelper.newBuilder(getActivity())
                .setButtons("取消", "再试一次")
                .setMessage(errorDescription).setListener(new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder alertBuilder, int which) {
                // Button index 1 leaves the page: in login mode it navigates the same way as
                // canExit, otherwise it calls invokeKeyBack. Index 4 restarts the camera preview.
                if (which == 1) {
                    if (FaceCheckType.FACE_CHECK_FOR_LOGIN.getCode().equals(faceCheckType)) {
                        if (LoginNavigator.hasLockPattern(LoginPrefs.getUserName()) && getActivity() instanceof FaceCheckLoginActivity) {
                            ((FaceCheckLoginActivity) getActivity()).navigateAfterCheck(true);
                        } else if (getActivity() instanceof FaceCheckLoginActivity) {
                            ((FaceCheckLoginActivity) getActivity()).navigateAfterCheck(false);
                        }
                    } else {
                        GarriraUtils.invokeKeyBack(getActivity(), false);
                    }
                } else if (which == 4) {
                    startPreview();
                }
            }
        }).show();
    }

    /**
     * The result is forwarded only when the host implements FaceCheckResultListener; the presenter
     * field is then reset when it is set.
     */
    public void onFaceResult(final JsonModel jsonModel, final String imageBase64) {
        if (getActivity() instanceof FaceCheckResultListener) {
            ((FaceCheckResultListener) getActivity()).onFaceCheckResult(jsonModel, imageBase64);
        }
        if (presenter != null) {
            presenter.reset();
        }
    }

    @Override
    protected void onDetectionFrame(PALivenessDetectionFrame detectionFrame, int mediaId) {
        try {
            // Quality block shared by all three request types. Only brightness, motion blur and
            // the face rectangle's width and height come from the frame; the landmarks and other
            // quality values are sent as zero. The four %s slots are filled by position, so the
            // format arguments must stay in the same order.
            String message = "{"
                    + "\"category\":1,"
                    + "\"mark\":0,"
                    + "\"landmark_terminal\":"
                    + "{\"eye_left\":{\"x\":0,\"y\":0},"
                    + "\"eye_right\":{\"x\":0,\"y\":0},"
                    + "\"mouth_center\":{\"x\":0,\"y\":0}},"
                    + "\"quality_terminal\":{"
                    + "\"brightness\":%s,"
                    + "\"blur_motion\":%s,"
                    + "\"blur_gaussian\":0,"
                    + "\"deflection_h\":0,"
                    + "\"deflection_v\":0},"
                    + "\"width\":%s,"
                    + "\"height\":%s,"
                    + "\"content_type\":\"jpg\"}";

            message = String.format(message, detectionFrame.getBrightness(), detectionFrame.getMotionblurness(), detectionFrame.getRect_width(), detectionFrame.getRect_height());

            // Name sent with login and card-change requests; it falls back to the stored login
            // name when the profile name is empty.
            String realName = GlobalApp.user.getUserName();
            if (StringUtils.isEmpty(realName)) {
                realName = LoginPrefs.getUserName();
            }

            // Each type embeds the quality message as a nested object (its %s is not quoted) along
            // with the media id and its own identifiers, then calls its own verify method. A type
            // that matches none of these branches sends nothing.
            if (FaceCheckType.FACE_CHECK_FOR_SETTING.getCode().equals(faceCheckType)) {
                String json = "{"
                        + "\"sdkVersion\":\"o236\","
                        + "\"source\":\"3\","
                        + "\"version\":\"1\","
                        + "\"mediaId\":\"%s\","
                        + "\"message\":%s,"
                        + "\"flowId\":\"%s\""
                        + "}";
                json = String.format(json, mediaId, message, flowId == null ? "" : flowId);
                presenter2.verifySettings(this, detectionFrame, json);
            } else if (FaceCheckType.FACE_CHECK_FOR_LOGIN.getCode().equals(faceCheckType)) {
                String json = "{"
                        + "\"sdkVersion\":\"o236\","
                        + "\"source\":\"3\","
                        + "\"version\":\"1\","
                        + "\"type\":\"LOGIN\","
                        + "\"mediaId\":\"%s\","
                        + "\"message\":%s,"
                        + "\"userName\":\"%s\""
                        + "}";
                json = String.format(json, mediaId, message, realName);
                presenter2.verifyLogin(this, detectionFrame, json);
            } else if (FaceCheckType.FACE_CHECK_FOR_EXCHANGE.getCode().equals(faceCheckType)) {
                String json = "{"
                        + "\"sdkVersion\":\"o236\","
                        + "\"source\":\"3\","
                        + "\"version\":\"1\","
                        + "\"type\":\"CHANGE_CARD\","
                        + "\"mediaId\":\"%s\","
                        + "\"message\":%s,"
                        + "\"bankAccountId\":\"%s\","
                        + "\"cardPurposeList\":\"%s\","
                        + "\"userName\":\"%s\""
                        + "}";
                json = String.format(json, mediaId, message, bankAccountId == null ? "" : bankAccountId, cardPurposeList == null ? "" : cardPurposeList, realName);
                presenter2.verifyBankCard(this, detectionFrame, json, cardPurposeList);
            }
        } catch (Exception e) {
            // Any exception while building or sending the request is printed, and that frame is
            // dropped.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPreHandleHttpCode(int statusCode, final ResponseContext context) {
        // Status 1, in login mode with FaceCheckLoginActivity as host, navigates like canExit and
        // is reported as handled. Status 15 restarts the preview and is handled. Every other case
        // returns false, leaving the code unhandled here.
        if (statusCode == 1) {
            if (FaceCheckType.FACE_CHECK_FOR_LOGIN.getCode().equals(faceCheckType) && getActivity() instanceof FaceCheckLoginActivity) {
                boolean isPattern = LoginNavigator.hasLockPattern(LoginPrefs.getUserName());
                if (isPattern) {
                    ((FaceCheckLoginActivity) getActivity()).navigateAfterCheck(true);
                } else {
                    ((FaceCheckLoginActivity) getActivity()).navigateAfterCheck(false);
                }
                return true;
            }
        } else if (statusCode == 15) {
            startPreview();
            return true;
        }
        return false;
    }

    @Override
    public void onAfterHandleHttpCode(int statusCode, ResponseContext context, boolean hasHandledBySubclass) {

    }

    @Override
    public String getScreenName() {
        // Settings mode reports its own screen name; every other type shares "face_verify".
        return FaceCheckType.FACE_CHECK_FOR_SETTING.getCode().equals(faceCheckType) ? "face_verify_setting" : "face_verify";

    }
}
