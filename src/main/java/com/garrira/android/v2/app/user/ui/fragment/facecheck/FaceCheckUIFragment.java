/*
 * Generic face check page whose behaviour comes from a FaceCheckBaseHelper subclass named in its
 * arguments. buildArguments packs the type, the PC-task flag and the helper class, and onCreate
 * creates the helper through its public no-argument constructor and passes it the arguments.
 * Starting the flow, detection frames, media errors and the screen name are then handed to the
 * helper. Each of these does nothing or falls back when no helper was created.
 */
package com.garrira.android.v2.app.user.ui.fragment.facecheck;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.user.facecheck.FaceCheckBaseHelper;
import com.garrira.android.v2.app.user.util.FaceCheckHelper;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;

/**
 * 人脸识别fragment界面，根据动态条件选取相应的 FaceCheckBaseHelper 进行回调
 */
public class FaceCheckUIFragment extends FaceCheckBaseFragment implements ResponseHandler.ResponseListener {
    protected String faceCheckType;
    /**
     * Read from "is_pc_task" (default false) and returned as is by adjustPreviewSize.
     */
    protected boolean pcTask;

    protected FaceCheckBaseHelper helper;

    /**
     * A null bundle is replaced with a new one. onCreate reads back the same keys, so a key
     * changed here must also be changed there.
     */
    public static Bundle buildArguments(Bundle bundle, String faceCheckType, boolean hasPcTask, Class<? extends FaceCheckBaseHelper> checkHelperClass) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("is_pc_task", hasPcTask);
        bundle.putString("face_check_type", faceCheckType);
        bundle.putSerializable("face_helper", checkHelperClass);

        return bundle;
    }

    @Override
    public boolean adjustPreviewSize() {
        return pcTask;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            faceCheckType = bundle.getString("face_check_type");
            pcTask = bundle.getBoolean("is_pc_task", false);

            // A missing class, or a failure while creating or casting the instance, leaves helper
            // null after printing the exception.
            Class faceHelper = (Class) bundle.getSerializable("face_helper");
            if (faceHelper != null) {
                try {
                    Object object = faceHelper.getConstructor().newInstance();
                    helper = (FaceCheckBaseHelper) object;
                    helper.onPageCreate(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onInitView(View rootView) {
        titleView.setTitle("人脸识别");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        userNameText.setVisibility(View.GONE);
        otherLoginTypeView.setVisibility(View.GONE);
    }

    @Override
    protected boolean canExit() {
        return false;
    }

    @Override
    protected void onViewReady() {
        if (helper != null) {
            helper.startFlow(this, faceCheckType);
        }
    }

    @Override
    protected void onDetectionFrame(PALivenessDetectionFrame detectionFrame, int mediaId) {
        if (helper != null) {
            helper.onDetectionFrame(this, detectionFrame, mediaId);
        }
    }

    @Override
    protected void showMediaError() {
        // The helper can take over the media error by returning true; otherwise the base error
        // display runs.
        if (helper == null || !helper.handleUiFragment(this)) {
            super.showMediaError();
        }
    }

    @Override
    public boolean onPreHandleHttpCode(int statusCode, ResponseContext context) {
        // Status 15 restarts the preview only while the activity exists and is not finishing, but
        // it is reported as handled either way.
        if (statusCode == 15) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) startPreview();
            return true;
        }
        return false;
    }

    @Override
    public void onAfterHandleHttpCode(int statusCode, ResponseContext context, boolean hasHandledBySubclass) {
    }

    @Override
    public String getScreenName() {
        // A non-empty flow name from the helper wins; otherwise the name is mapped from the check
        // type.
        if (helper != null) {
            String screenName = helper.getFlowName();
            if (StringUtils.isNotEmpty(screenName)) {
                return screenName;
            }
        }
        return FaceCheckHelper.mapFaceCheckScene(faceCheckType);
    }
}
