/*
 * Holds the shared parts of the face-check helpers: default hooks that do nothing or return false
 * or null, a builder that turns a liveness frame into upload JSON, and static error handling used
 * by the requester callbacks. buildUploadJson wraps the string from buildFrameJson as its message
 * field. handleErrorCode chooses a message from the status code and passes it to showErrorDialog,
 * whose confirm action picks the next step from the flow name.
 */
package com.garrira.android.v2.app.user.facecheck;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckBaseFragment;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckLoginActivity;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckUIFragment;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * abstract for helper
 */
public abstract class FaceCheckBaseHelper implements FaceCheckUiListener{

    public void onPageCreate(Bundle bundle) {
    }

    public boolean handleUiFragment(FaceCheckUIFragment beforeUIFragment) {
        return false;
    }

    /** Starts the helper's step of the flow on the face page, as a message of the check type. */
    public boolean startFlow(FaceCheckUIFragment fragment, String type) {
        return onFaceCheckMessage(fragment, type);
    }

    /**
     * The default null flow name matches none of the FaceCheckType codes in showErrorDialog, so an
     * error dialog for it ends in the back-key branch.
     */
    public String getFlowName() {
        return null;
    }

    /**
     * Only brightness, motion blur and the rect size come from the frame; category, mark,
     * landmarks and the other quality fields are fixed zeros. Each %s prints the getter's value as
     * text, so a rect of 480 by 640 gives "width":480,"height":640. A null frame gives an empty
     * string, not JSON.
     */
    protected String buildFrameJson(PALivenessDetectionFrame frame) {
        if(null == frame) {
            return "";
        }

        return String.format("{\"category\":1,\"mark\":0,\"landmark_terminal\":{\"eye_left\":{\"x\":0,\"y\":0},\"eye_right\":{\"x\":0,\"y\":0},\"mouth_center\":{\"x\":0,\"y\":0}},\"quality_terminal\":{\"brightness\":%s,\"blur_motion\":%s,\"blur_gaussian\":0,\"deflection_h\":0,\"deflection_v\":0},\"width\":%s,\"height\":%s,\"content_type\":\"jpg\"}",
                frame.getBrightness(), frame.getMotionblurness(), frame.getRect_width(), frame.getRect_height()) ;
    }

    /**
     * frame json
     * @param frame image data
     * @param uiId mediaId
     * @return JSONObject, or null if building it fails
     */
    protected JSONObject buildUploadJson(final PALivenessDetectionFrame frame, int uiId) {
        // With a null frame this is empty, and the upload object is still built with message set
        // to an empty string.
        String frameJson = buildFrameJson(frame) ;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("sdkVersion", "o236") ;
            jsonObject.put("source", "3") ;
            jsonObject.put("version", "1") ;
            jsonObject.put("mediaId", uiId) ;
            jsonObject.put("message", frameJson);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Shows a one-button alert; only listener action 8 leads anywhere, and any other value just
     * returns.
     */
    public static void showErrorDialog(final Activity activity, final FaceCheckBaseFragment fragment, final String flowName, final String msg) {

        // A null or empty msg falls back to the generic system-error text.
        String errorMsg = TextUtils.isEmpty(msg) ? "系统异常，请稍后再试" : msg ;
        AlertHelper.newBuilder(activity).setMessage(errorMsg).setButtons("确定").setListener(new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder builder, int which) {
                switch (which) {
                    case 8:
                        // The activity can finish while the dialog is up; this check stops
                        // navigation from a finished screen.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        if (FaceCheckType.FACE_CHECK_FOR_SETTING.getCode().equals(flowName)) {
                            activity.finish();
                        } else if (FaceCheckType.FACE_CHECK_FOR_LOGIN.getCode().equals(flowName)) {
                            // Login continues only when the host is FaceCheckLoginActivity, and
                            // navigateAfterCheck gets true exactly when the stored login user has
                            // a lock pattern.
                            if (activity instanceof FaceCheckLoginActivity) {
                                if (LoginNavigator.hasLockPattern(LoginPrefs.getUserName())) {
                                    ((FaceCheckLoginActivity) activity).navigateAfterCheck(true);
                                } else {
                                    ((FaceCheckLoginActivity) activity).navigateAfterCheck(false);
                                }
                            }
                        } else if (FaceCheckType.FACE_CHECK_FOR_EXCHANGE.getCode().equals(flowName)) {
                            activity.finish();
                        } else {
                            // Every other flow name, null included, sends a back key to the
                            // fragment's activity instead of finishing it; this branch requires a
                            // non-null fragment.
                            Activity fragmentActivity = fragment.getActivity() ;
                            if (fragmentActivity!=null && !fragmentActivity.isFinishing()) {
                                GarriraUtils.invokeKeyBack(fragmentActivity, false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * Returns true when an error dialog was shown, telling the caller to skip its default failure
     * handling. -101 gets the network message. 200, 401 and 555 are left to the caller. Every
     * other code, or none (a server-side failure), gets the generic message.
     */
    public static boolean handleErrorCode(Activity activity, FaceCheckBaseFragment fragment, String flowName, Integer code) {
        boolean handled = false;
        if (code == null) {
            showErrorDialog(activity, fragment, flowName, "系统异常，请稍候再试");
            handled = true;
        } else if (code == -101) {// network error
            showErrorDialog(activity, fragment, flowName, "加载数据失败，请检查网络状况");
            handled = true;
        } else if (code == 200 || code == 401 || code == 555) {
            handled = false;
        } else {
            // For example code 500 lands here and returns true, so the requester callbacks skip
            // super.beforeOnFailure.
            showErrorDialog(activity, fragment, flowName, "系统异常，请稍候再试");
            handled = true;
        }
        return handled;
    }

}
