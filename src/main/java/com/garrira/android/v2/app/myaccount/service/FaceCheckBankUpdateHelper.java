/*
 * Drives a face check used for a bank-related account limit update. startFaceCheck opens the
 * face-check UI fragment, configured with the bank-update check type and this helper class. When
 * the fragment delivers a liveness frame, the helper builds a JSON payload from it and submits it
 * through AccountUpgradeRequester. On success it asks the same requester to upgrade the account
 * type with upgradeType "2", and the result ends in a dialog or in a toast followed by closing the
 * activity. A face-check message instead triggers a separate bank-update request on that
 * requester.
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;
import android.os.Bundle;

import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitApplyModel;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.facecheck.FaceCheckBaseHelper;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckUIFragment;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;

public class FaceCheckBankUpdateHelper extends FaceCheckBaseHelper {

    /**
     * A single requester per helper instance, shared by the frame, message and upgrade paths.
     */
    private AccountUpgradeRequester service = new AccountUpgradeRequester();

    /**
     * The check type code and this helper's class go into the fragment arguments; canCancel and
     * addActionBar are passed straight to the launch.
     */
    public static void startFaceCheck(Bundle args, final Activity activity, boolean showExit, boolean canCancel, boolean addActionBar) {
        FaceCheckUIFragment.startWithFlags(
                FaceCheckUIFragment.buildArguments(args, FaceCheckType.FACE_CHECK_FOR_BANK_UPDATE.getCode(), showExit, FaceCheckBankUpdateHelper.class),
                activity,
                FaceCheckUIFragment.class,
                canCancel,
                addActionBar);
    }

    @Override
    public boolean onDetectionFrame(FaceCheckUIFragment fragment, PALivenessDetectionFrame frame, int mediaId) {
        // Submission is asynchronous; its outcome is handled in the callback built by
        // bindUpdateLimit, not through this return value.
        String json = buildLivenessJson(frame, mediaId);
        bindUpdateLimit(fragment, json);
        return true;
    }

    @Override
    public boolean onFaceCheckMessage(final FaceCheckUIFragment fragment, String faceCheckId) {
        service.requestFaceCheckBankUpdate(fragment, FaceCheckType.FACE_CHECK_FOR_BANK_UPDATE.getCode());
        return true;
    }

    /**
     * The inner message uses fixed zeros for landmarks and the remaining quality fields, and takes
     * only brightness, motion blur, width and height from the frame. It is then embedded unquoted
     * as the message field of an outer object with the media id and upgrade type "2"; media id 7,
     * for example, gives "mediaId":"7".
     */
    private String buildLivenessJson(PALivenessDetectionFrame frame, int mediaId) {
        String json = String.format("{\"category\":1,\"mark\":0,\"landmark_terminal\":{\"eye_left\":{\"x\":0,\"y\":0},\"eye_right\":{\"x\":0,\"y\":0},\"mouth_center\":{\"x\":0,\"y\":0}},"+
                "\"quality_terminal\":{\"brightness\":%s,\"blur_motion\":%s,\"blur_gaussian\":0,\"deflection_h\":0,\"deflection_v\":0},"+
                "\"width\":%s,\"height\":%s,\"content_type\":\"jpg\"}",
        frame.getBrightness(), frame.getMotionblurness(), frame.getRect_width(), frame.getRect_height());

        json = String.format("{\"sdkVersion\":\"o236\",\"source\":\"3\",\"version\":\"1\",\"mediaId\":\"%s\",\"message\":%s,\"upgradeType\":\"2\"}", mediaId, json);

        return json;
    }

    private void bindUpdateLimit(final FaceCheckUIFragment fragment, String json) {

        // Only success is acted on; a failed submit leaves the fragment as it is.
        ActivityCallback<UpdateLimitApplyModel, Activity> callback = new ActivityCallback<UpdateLimitApplyModel, Activity>() {
            @Override
            public void onResult(UpdateLimitApplyModel jsonModel, boolean success) {
                if(success) {
                    showFaceCheckResult(fragment, "2");
                }
            }

            @Override
            public Activity getActivity() {
                return fragment.getActivity();
            }
        };

        // This "2" matches the upgradeType inside the JSON and is carried on to the account-type
        // upgrade.
        service.submitBankUpdate(fragment, "2", json, callback);
    }

    private void showFaceCheckResult(final FaceCheckUIFragment fragment, String upgradeType) {

        ActivityCallback<JsonModel, Activity> callback = new ActivityCallback<JsonModel, Activity>() {
            @Override
            public void onResult(JsonModel jsonModel, boolean success) {
                if(success) {
                    // adjustPreviewSize chooses the outcome. When it is true, a dialog reports
                    // that face recognition succeeded, and finishing the activity is left to the
                    // dialog listener. Otherwise a toast says the asset limit was cancelled and
                    // the activity finishes at once.
                    if (fragment.adjustPreviewSize()) {
                        AlertHelper.newBuilder(fragment.getActivity())
                                .setMessage("人脸识别成功，您可至示例平台网站完成后续操作")
                                .setButtons("知道了")
                                .setListener(new AlertHelper.AlertActionListener() {
                                    @Override
                                    public void onAlertAction(AlertBuilder builder, int index) {
                                        if (index == 8) {
                                            fragment.getActivity().finish();
                                        }
                                    }
                                })
                                .show();
                    } else {
                        Toasts.showText("账户资产限额已取消");
                        fragment.getActivity().finish();
                    }
                }
            }

            @Override
            public Activity getActivity() {
                return fragment.getActivity();
            }
        };

        service.upgradeAccountType(fragment, upgradeType, callback);
    }
}
