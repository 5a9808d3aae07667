/*
 * Runs a camera-based liveness face check and uploads a captured frame, leaving subclasses to
 * decide what happens with the result. A launch first builds an EAuthRequest, shaped by the static
 * activeMode, and stores it in the fragment arguments, which onCreate reads back. Creating the
 * view binds the prompt and animation views and starts the preview, which creates or resets the
 * FaceCheckLiveDetector presenter; onResume opens the camera and routes preview frames to the
 * presenter. The presenter reports tip codes through onFrameResult, and these drive the UI until a
 * terminal tip calls finishDetection. On success the frame's YUV data becomes a JPEG, is uploaded,
 * and the uploaded id is handed to onDetectionFrame.
 */
package com.garrira.android.v2.app.user.ui.fragment.facecheck;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.IoUtils;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.user.R;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.entity.other.ImageUploadDataModel;
import com.garrira.android.v2.app.common.request.MediaUploader;
import com.garrira.android.v2.app.user.facecheck.FaceCheckFrameListener;
import com.garrira.android.v2.app.user.facecheck.FaceCheckLiveDetector;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.StringCallback;
import com.pingan.eauthsdk.api.EAuthRequest;
import com.pingan.eauthsdk.ctrl.CameraCtrl;
import com.pingan.eauthsdk.util.BitmapUtil;
import com.pingan.eauthsdk.util.EAuthConfig;
import com.pingan.eauthsdk.util.SysUtil;
import com.pingan.paeauth.UserTip;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;

import extra.view.TitleView;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import garrira.android.fragment.GarriraBaseFragmentV2;

import service.garrira.common.RootControllerActivity;

/**
 * 人脸验证基类Fragment
 */
public abstract class FaceCheckBaseFragment extends GarriraBaseFragmentV2 implements Camera.PreviewCallback, FaceCheckFrameListener {
    /**
     * Log tag shared by every message in this class.
     */
    protected static final String tag = FaceCheckBaseFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it; startWithFlags replaces it and sets its flags on each
     * launch.
     */
    protected static EAuthConfig config = null;
    /**
     * Chooses the action step: 0 adds none, 1 always asks for mouth opening, 2 picks mouth or head
     * at random. Any other value leaves the request's action settings untouched.
     */
    protected static int activeMode = 0;
    /**
     * Created lazily in startPreview, reset on each retry, and released and cleared in onDestroy.
     */
    protected FaceCheckLiveDetector presenter;

    protected View rootView;
    protected FaceSurfaceView surfaceView;
    protected TextView gestureLockText;
    protected TextView otherAccountLoginText;
    protected TextView userNameText;
    protected TitleView titleView;
    protected View otherLoginTypeView;

    /**
     * Created in onCreate, before any view exists, so that onResume and startPreview can both use
     * it.
     */
    protected CameraCtrl cameraCtrl;
    /**
     * Set from openCamera in each onResume; capturePhoto uses it to take the final picture.
     */
    protected Camera camera;

    public static void start(Bundle bundle, Activity activity, Class<? extends FaceCheckBaseFragment> cls) {
        startWithFlags(bundle, activity, cls, false, false);
    }

    /**
     * A null class or activity returns at once, before any SDK config is touched. When both flags
     * are true, clearTask wins over reuse.
     */
    public static void startWithFlags(Bundle bundle, Activity activity, Class<? extends FaceCheckBaseFragment> cls,
                                      boolean reuse, boolean clearTask) {
        if (cls == null || activity == null) {
            return;
        }
        //初始化平安SDK
        config = EAuthConfig.getInstance();
        config.setIs_flag(false);
        config.setIs_real(true);

        EAuthRequest request = new EAuthRequest();
        // Sound stays off while the countdown is shown; the countdown values come back as tip ids
        // in onFrameResult.
        request.setOpenSound(false);
        request.setShowCountDown(true);

        //是否有动作
        if (activeMode == 0) {
            request.setAddActive(false);
        } else if (activeMode == 1) {
            //张嘴
            request.setAddActive(true);
            request.setMouseActive(true);
        } else if (activeMode == 2) {
            //随机张嘴或点头摇头
            request.setAddActive(true);
            // nextInt(2) yields 0 or 1 with equal odds, so 0 selects mouth opening and 1 selects a
            // head movement.
            Random random = new Random();
            if (random.nextInt(2) == 0) {
                //张嘴
                request.setMouseActive(true);
            } else {
                //点头摇头
                request.setHeadActive(true);
            }
        }

        // A caller's bundle gets the request added to it; a null bundle is replaced so the request
        // always has somewhere to go.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // This key must match the one onCreate reads, or eauthRequest stays null.
        bundle.putParcelable("EauthRequestParcelable", request);

        if (clearTask) {
            JumpRouter.from(activity).withBundle(bundle).withFragment(cls).startIn(RootControllerActivity.class);
        } else if (reuse) {
            JumpRouter.from(activity).withBundle(bundle).startReusing(cls);
        } else {
            JumpRouter.from(activity).withBundle(bundle).start(cls);
        }
    }

    /** Whether the preview is fitted to the camera's preview size; subclasses may decline. */
    public boolean adjustPreviewSize() {
        return true;
    }

    /**
     * Passes the optimal size's height before its width, so a 640x480 preview size reaches
     * layoutPreview as 480 then 640. Call it only after openCamera has returned a camera.
     */
    private void layoutPreviewSize() {
        Camera.Size pictureSize = cameraCtrl.getOptimalPreviewSize();
        surfaceView.layoutPreview(pictureSize.height, pictureSize.width);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(tag, "lifecycle onCreate");

        // Without arguments eauthRequest stays null, and both the detector and the countdown check
        // in onFrameResult would receive null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            eauthRequest = (EAuthRequest) bundle.getParcelable("EauthRequestParcelable");
        }

        cameraCtrl = new CameraCtrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(tag, "lifecycle onCreateView");

        // The layout must contain every id looked up here and in bindViews, because the casts and
        // later calls assume non-null views.
        rootView = inflater.inflate(R.layout.fragment_face_check, container, false);
        surfaceView = (FaceSurfaceView) rootView.findViewById(R.id.eauth_camera_view);
        gestureLockText = (TextView) rootView.findViewById(R.id.gesture_lock);
        otherAccountLoginText = (TextView) rootView.findViewById(R.id.other_account_login);
        userNameText = (TextView) rootView.findViewById(R.id.user_name);
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        otherLoginTypeView = rootView.findViewById(R.id.other_login_type);
        // Views are bound before onInitView so subclasses can use them, and onViewReady runs last
        // because it starts the preview.
        bindViews(rootView);
        onInitView(rootView);
        onViewReady();
        return rootView;
    }

    protected abstract void onInitView(View rootView);

    /**
     * Wires the animation and prompt views that only this class touches; finishDetection and
     * onFrameResult rely on all of them being set.
     */
    private void bindViews(View rootView) {
        timerArea = (RelativeLayout) rootView.findViewById(R.id.area_Timer);

        //张嘴点头动画
        mouthAnimationImage = (ImageView) rootView.findViewById(R.id.eauth_Animation_igv);
        // Setting the frame-animation resource as the background and then reading it back gives
        // the AnimationDrawable; setOneShot(false) makes it loop until finishDetection stops it.
        mouthAnimationImage.setBackgroundResource(R.anim.eauth_frame_mouth_open);
        mouthAnimation = (AnimationDrawable) mouthAnimationImage.getBackground();
        mouthAnimation.setOneShot(false);
        headAnimationImage = (ImageView) rootView.findViewById(R.id.eauth_Animation_igv1);
        headAnimationImage.setBackgroundResource(R.anim.eauth_frame_head_yaw);
        headAnimation = (AnimationDrawable) headAnimationImage.getBackground();
        headAnimation.setOneShot(false);

        //数字计时动画
        timerText = (TextView) rootView.findViewById(R.id.textView_Timer);

        //外圈文字旋转动画
        timerAnimationImage = (ImageView) rootView.findViewById(R.id.timer_Animation_igv);
        // A full turn around the view's centre taking 1000 ms, linear and infinite, so the ring
        // spins once per second.
        timerAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        timerAnimation.setDuration(1000);
        timerAnimation.setInterpolator(new LinearInterpolator());
        timerAnimation.setRepeatCount(Animation.INFINITE);
        //重复运行时是否向相反方向旋转。REVERSE为反向，RESTART从头开始。
        timerAnimation.setRepeatMode(Animation.RESTART);
        // setAnimation only attaches the rotation to the view; startAnimations starts it.
        timerAnimationImage.setAnimation(timerAnimation);

        //动作提示
        animationText = (TextView) rootView.findViewById(R.id.eauth_Animation_text);
        animationText1 = (TextView) rootView.findViewById(R.id.eauth_Animation_text1);
        faceText = (TextView) rootView.findViewById(R.id.eauth_face_text_one);

        faceText.setVisibility(View.VISIBLE);
    }

    /**
     * Restarts every animation and shows the face prompt again; startPreview calls it on the first
     * run and on every retry.
     */
    private void startAnimations() {
        if (mouthAnimation != null) {
            mouthAnimation.start();//张嘴点头动画
        }
        if (headAnimation != null) {
            headAnimation.start();//张嘴点头动画
        }
        if (timerAnimation != null) {
            timerAnimation.start();//外圈文字旋转动画
        }

        if (faceText != null) {
            faceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook that starts the preview once the views exist; a subclass can override it to delay or
     * skip the start.
     */
    protected void onViewReady() {
        startPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(tag, "lifecycle onResume");
        // Runs on every resume, so the camera is reopened each time and the preview callback is
        // attached again.
        if (cameraCtrl != null && surfaceView != null) {
            //打开摄像头
            camera = cameraCtrl.openCamera();
            surfaceView.setCameraCtrl(cameraCtrl);
            surfaceView.setPreviewCallback(this);
            if (camera == null) {
                AlertHelper.newBuilder(this)
                        .setMessage("无法使用摄像头，请检查是否有访问摄像头的权限")
                        .setButtons((CharSequence) "确定")
                        .setListener(new AlertHelper.AlertActionListener() {
                            @Override
                            public void onAlertAction(AlertBuilder dialog, int button) {
                                // Any button code other than 8 leaves the screen through a back
                                // key, unless the subclass's canExit returns true.
                                if (button != 8) {
                                    Activity activity = getActivity();
                                    if (activity != null && !activity.isFinishing()) {
                                        if (!canExit()) {
                                            GarriraUtils.invokeKeyBack(activity, false);
                                        }
                                    }
                                }
                            }
                        })
                        .show();
            } else if (adjustPreviewSize()) {
                // Resizing is skipped when the camera failed to open, because it needs the
                // camera's preview size.
                layoutPreviewSize();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Clearing the field makes a later startPreview build a new detector instead of
            // resetting a released one.
            presenter.release();
            presenter = null;
        }
    }

    @Override
    public boolean onKeyBack(boolean fromTitleBar) {
        if (presenter != null) {
            // The field is not cleared here; onDestroy later releases it again and sets it to
            // null.
            presenter.release();
        }
        return super.onKeyBack(fromTitleBar);
    }

    /**
     * When true, the dialog for a missing camera does not send a back key.
     */
    protected abstract boolean canExit();

    // *****************人脸逻辑***************//
    private EAuthRequest eauthRequest;
    private ImageView timerAnimationImage;
    private RotateAnimation timerAnimation;
    private TextView animationText;
    private TextView animationText1;
    private TextView faceText;
    private ImageView mouthAnimationImage;
    private AnimationDrawable mouthAnimation;
    private ImageView headAnimationImage;
    private AnimationDrawable headAnimation;
    private RelativeLayout timerArea;
    private TextView timerText;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Logger.debug(tag, "onPreviewFrame");
        // Frames that arrive before startPreview has created the presenter are dropped.
        if (presenter != null) {
            presenter.onPreviewFrame(data, camera);
        }
    }

    @Override
    public void onFrameResult(int outTime, PALivenessDetectionFrame paLivenessDetectionFrame, String message) {
        // outTime is a tip id, not a time. With a request outTime of 10, id 7 updates the
        // countdown text and id 105 updates the face prompt. Ids outside both ranges go to the
        // switch, and tips it does not list are ignored.
        UserTip userTip = UserTip.getUserTipByID(outTime);
        Log.i(tag, outTime + ":" + userTip.getDescription());

        // The countdown range is checked first, so if the request's outTime were 101 or more, ids
        // in that overlap would go to the timer and not to the prompt.
        if (outTime > 0 && outTime <= eauthRequest.getOutTime()) {
            timerText.setText(userTip.getDescription());
        } else if (outTime > 100 && outTime < 120) {
            faceText.setText(userTip.getDescription());
        } else {
            switch (userTip) {
                case DECTECT_START: {
                    timerArea.setVisibility(View.VISIBLE);
                    break;
                }
                case DECTECT_MOUTH_START: {
                    faceText.setVisibility(View.INVISIBLE);
                    mouthAnimationImage.setVisibility(View.VISIBLE);
                    animationText.setVisibility(View.VISIBLE);
                    break;
                }
                case DECTECT_HEAD_START: {
                    faceText.setVisibility(View.INVISIBLE);
                    headAnimationImage.setVisibility(View.VISIBLE);
                    animationText1.setVisibility(View.VISIBLE);
                    break;
                }
                case DETECTION_SUCCESS: {
                    Log.i(tag, "DetectSuccess");
                    // Only success passes the frame on; timeout and discontinuity pass null, which
                    // makes capturePhoto show the native-error dialog.
                    finishDetection(userTip, paLivenessDetectionFrame);
                    break;
                }
                case DETECTION_TIMEOUT: {
                    finishDetection(userTip, null);
                    break;
                }
                case DETECTION_FAILED_DISCONTINUITYATTACK: {
                    finishDetection(userTip, null);
                    break;
                }
            }
        }
    }

    /**
     * The picture's JPEG bytes are ignored; the callback only decides between uploading the
     * detector's frame and showing an error. If takePicture throws, only the stack trace is
     * printed and no dialog appears.
     */
    public void capturePhoto(final UserTip tip, final PALivenessDetectionFrame frame ) {
        if (camera != null) {
            try {
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] bytes, Camera camera) {
                        if (tip == UserTip.DETECTION_SUCCESS && frame != null) {
                            uploadFrame(frame);
                        } else {
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                // 原生SDK异常
                                showErrorDialog(getString(R.string.facecheck_native_error));
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Hides and stops every detection prompt and animation before the capture, so nothing keeps
     * moving behind the dialog or loading view.
     */
    public void finishDetection(UserTip tip, PALivenessDetectionFrame frame) {
        timerAnimationImage.setVisibility(View.INVISIBLE);
        mouthAnimationImage.setVisibility(View.GONE);
        headAnimationImage.setVisibility(View.GONE);
        timerArea.setVisibility(View.GONE);
        animationText.setVisibility(View.INVISIBLE);
        animationText1.setVisibility(View.INVISIBLE);
        if (mouthAnimation != null) {
            mouthAnimation.stop();
        }
        if (headAnimation != null) {
            headAnimation.stop();
        }
        // getAnimation returns the rotation attached in bindViews; cancelling it stops the
        // infinite spin.
        if (timerAnimationImage.getAnimation() != null) {
            timerAnimationImage.getAnimation().cancel();
        }
        capturePhoto(tip, frame);
    }

    /**
     * Button code 1 backs out of the screen and code 4 retries through startPreview. Both are
     * ignored once the activity is gone or finishing.
     */
    public void showErrorDialog(String message) {
        AlertHelper.newBuilder(getActivity())
                .setButtons("取消", "再试一次")
                .setMessage(message)
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder dialog, int button) {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            if (button == 1) {
                                GarriraUtils.invokeKeyBack(activity, false);
                            } else if (button == 4) {
                                // 重试
                                startPreview();
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * A second call, as on retry, resets the existing detector rather than building a new one, and
     * then restarts the animations and the camera preview.
     */
    public void startPreview() {
        if (presenter == null) {
            presenter = new FaceCheckLiveDetector(getActivity(), eauthRequest, this);
        } else {
            presenter.reset();
        }

        // 适配Nexus 6 预览倒置
        String deviceInfo[] = SysUtil.getVersion();
        // At least three entries are needed because the third holds the text matched against the
        // device model.
        if (deviceInfo != null && deviceInfo.length >= 3) {
            Logger.info("FaceCheckBaseFragment", "SysUtil.getVersion [0]: " + deviceInfo[0] + " [1]:" + deviceInfo[1] + " [2]:" + deviceInfo[2]);
            if (deviceInfo[2].contains("Nexus 6")) {
                //此时展示的预览需要翻转180度
                cameraCtrl.setIsUpsideDown(true);
                presenter.setUpsideDown(true);
            }
        }

        startAnimations();
        if (cameraCtrl != null) {
            cameraCtrl.startPreview(this);
        }
    }

    /**
     * 把YUV数据块转换成Jpeg图片的字节块
     *
     * @return 返回Jpeg图片字节块
     */
    private byte[] convertToJpeg(byte[] yuvData) {
        byte[] jpegData = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            Bitmap bitmap = BitmapUtil.createBitmapFromYUVByte(yuvData, FaceCheckLiveDetector.previewHeight, FaceCheckLiveDetector.previewWidth, true, 90);
            if (bitmap != null) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                jpegData = byteArrayOutputStream.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(byteArrayOutputStream);
        }
        return jpegData;
    }

    /**
     * Hook for subclasses, called only after a successful upload with the frame and the id the
     * server returned; the default does nothing.
     */
    protected void onDetectionFrame(PALivenessDetectionFrame paLivenessDetectionFrame, int id) {

    }

    /**
     * Returns silently, with no dialog, if there is no frame, the activity is gone or finishing,
     * or the JPEG conversion gave no bytes.
     */
    public void uploadFrame(final PALivenessDetectionFrame paLivenessDetectionFrame) {
        Activity activity = getActivity();
        if (paLivenessDetectionFrame == null || activity == null || activity.isFinishing()) {
            return;
        }
        byte[] data = convertToJpeg(paLivenessDetectionFrame.getYuvData());
        if (data == null || data.length <= 0) {
            return;
        }

        // 上传文件
        LoadingHelper.getInstance().show(getActivity());
        MediaUploader.uploadImage(data, new StringCallback() {
            @Override
            protected void onSuccess(Object response, HttpResponse2 resp) {
                Logger.debug(tag, "uploadFile>>>" + response);
                LoadingHelper.getInstance().dismiss(getActivity());
                ImageUploadDataModel uploadDataModel = ImageUploadDataModel.convertToImageUploadDataModel(response);
                // 上传图片责成功
                if (uploadDataModel != null && "0000".equals(uploadDataModel.resultId)) {
                    // 通知成功
                    onDetectionFrame(paLivenessDetectionFrame, uploadDataModel.id);
                } else {
                    showMediaError();
                }
            }

            @Override
            protected void onFailure(HttpError error) {
                LoadingHelper.getInstance().dismiss(getActivity());
                // 上传文件失败
                showMediaError();
            }

            @Override
            public void afterResponse() {
            }
        });
    }

    /**
     * Shows the upload-error dialog with its retry option, but only while the activity is still
     * alive and not finishing.
     */
    protected void showMediaError() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            showErrorDialog(getString(R.string.facecheck_media_error));
        }
    }
}
