/*
 * Camera preview surface that passes its surface lifecycle on to a CameraCtrl. When the surface is
 * created it attaches the display, when it changes it applies parameters and starts the preview
 * with the stored callback, and when it is destroyed it closes the camera and drops the
 * controller. setCameraCtrl and setPreviewCallback must be called before the surface is created,
 * or these steps are skipped. layoutPreview sizes the view to cover the screen at the camera's
 * aspect ratio and centres it with negative margins.
 */
package com.garrira.android.v2.app.user.ui.fragment.facecheck;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.pingan.eauthsdk.ctrl.CameraCtrl;
import com.pingan.eauthsdk.util.ScreenUtil;

/**
 * SurfaceView，用于摄像头预览
 */
public class FaceSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera.PreviewCallback previewCallback;

    private CameraCtrl cameraCtrl;

    private int screenWidth;
    private int screenHeight;
    private int previewWidth;
    private int previewHeight;

    public FaceSurfaceView(Context context) {
        this(context, null);
    }

    public FaceSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHolder(context);
    }

    private void initHolder(Context context) {
        holder = getHolder();
        holder.addCallback(this);

        screenWidth = ScreenUtil.getScreenSize(context)[0];
        screenHeight = ScreenUtil.getScreenSize(context)[1];
    }

    public void setCameraCtrl(CameraCtrl cameraCtrl) {
        this.cameraCtrl = cameraCtrl;
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    // 预览大小
    public void layoutPreview(int cameraWidth, int cameraHeight) {
        previewWidth = screenWidth;
        previewHeight = screenHeight;
        // Each axis is scaled to the other screen side using integer division, and a zero camera
        // size throws ArithmeticException. Example: camera 640x480 on a 1080x1920 screen gives
        // width 640*1920/480=2560 and height 480*1080/640=810. Since 2560 >= 1080, the height
        // becomes 1920, so the view is 2560x1920 with a left margin of (1080-2560)/2=-740 and a
        // top margin of 0.
        previewWidth = cameraWidth * screenHeight / cameraHeight;
        previewHeight = cameraHeight * screenWidth / cameraWidth;

        // 适配窗口
        if (previewWidth >= screenWidth) {
            previewHeight = screenHeight;
        } else {
            previewWidth = screenWidth;
        }

        // 居中显示，溢出部分不显示
        ViewGroup.MarginLayoutParams MLP = (ViewGroup.MarginLayoutParams) getLayoutParams();
        MLP.leftMargin = (screenWidth - previewWidth) / 2;
        MLP.topMargin = (screenHeight - previewHeight) / 2;

        setLayoutParams(MLP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the measured size with the one from layoutPreview; both values are zero until
        // layoutPreview is called.
        setMeasuredDimension(previewWidth, previewHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (cameraCtrl != null) {
            cameraCtrl.setPreviewDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (cameraCtrl != null) {
            cameraCtrl.setParameters();
            cameraCtrl.startPreview(previewCallback);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (cameraCtrl != null) {
            cameraCtrl.closeCamera();
            // Cleared so later surface events do nothing until a new controller is set.
            cameraCtrl = null;
        }
    }
}
