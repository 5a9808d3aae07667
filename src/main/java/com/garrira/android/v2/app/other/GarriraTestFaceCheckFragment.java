/*
 * Runs a liveness face check on the base face-check screen and answers the result with dialogs.
 * start puts needUpload into the arguments, onCreate reads it back, and capturePhoto uses it once
 * the camera delivers a picture. On a successful tip, capturePhoto either hands the frame to
 * uploadFrame or shows a success dialog. Any other tip shows the native error dialog.
 * onDetectionFrame and showMediaError give the upload-success and upload-failure dialogs, and the
 * failure dialog can restart the preview for another attempt.
 */
package com.garrira.android.v2.app.other;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.garrira.android.R;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckBaseFragment;
import com.pingan.paeauth.UserTip;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;

public class GarriraTestFaceCheckFragment extends FaceCheckBaseFragment {
    /**
     * Stays false when the fragment has no arguments, so a successful check then shows the success
     * dialog instead of uploading.
     */
    private boolean needUpload;

    public static void start(boolean needUpload, Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("needUpload", needUpload);
        startWithFlags(bundle, activity, GarriraTestFaceCheckFragment.class, false, true);
    }

    @Override
    protected boolean canExit() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read in onCreate so the flag is set before any detection callback reaches
            // capturePhoto.
            needUpload = bundle.getBoolean("needUpload");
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
    public void capturePhoto(final UserTip tip, final PALivenessDetectionFrame frame) {
        // With no open camera from the base class nothing happens for this detection: no upload
        // and no dialog.
        if (null != camera) {
            try {
                // The picture bytes are not read. The callback only serves as a trigger, and the
                // choice rests on the tip and frame captured from the enclosing call, which is why
                // both parameters are final.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera tempCamera) {
                        if (tip == UserTip.DETECTION_SUCCESS) {
                            if (needUpload) {
                                uploadFrame(frame);
                            } else {
                                AlertHelper.newBuilder(getActivity()).setButtons((CharSequence) "确定").setMessage("人脸识别成功").setListener(new AlertHelper.AlertActionListener() {
                                    @Override
                                    public void onAlertAction(AlertBuilder builder, int index) {
                                        // Only callback index 8 leaves the screen through a
                                        // simulated back key; any other index does nothing here.
                                        if (index == 8) {
                                            GarriraUtils.invokeKeyBack(getActivity(), false);
                                        }
                                    }
                                }).show();
                            }
                        } else {
                            showErrorDialog(getString(R.string.facecheck_native_error));
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions from takePicture are printed and swallowed, so the user sees no
                // dialog for that attempt.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetectionFrame(final PALivenessDetectionFrame frame, int pictureSize) {
        AlertHelper.newBuilder(getActivity()).setButtons((CharSequence) "确定").setMessage("人脸图片上传成功").setListener(new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder builder, int index) {
                if (index == 8) {
                    // Same exit rule as the success dialog in capturePhoto: only index 8 goes
                    // back.
                    GarriraUtils.invokeKeyBack(getActivity(), false);
                }
            }
        }).show();
    }

    @Override
    protected void showMediaError() {
        AlertHelper.newBuilder(getActivity()).setButtons("取消", "再试一次").setMessage("人脸图片上传失败").setListener(new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder builder, int index) {
                // Index 1 goes back and index 4 restarts the camera preview for another attempt;
                // other values do nothing here.
                if (index == 1) {
                    GarriraUtils.invokeKeyBack(getActivity(), false);
                } else if (index == 4) {
                    startPreview();
                }
            }
        }).show();
    }

}
