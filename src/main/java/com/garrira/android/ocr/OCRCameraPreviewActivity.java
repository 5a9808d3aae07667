/*
 * Base camera screen for photographing a document: it binds the preview layout, routes clicks to
 * empty hook methods for subclasses to override, and ties the shared OcrCamera singleton to the
 * activity's start and stop. initViews finds every view, then registers this activity as the click
 * listener and as the surface size listener. onClick dispatches on the view id to one hook.
 * onStart opens the camera on the surface holder and shows an error dialog if that throws. onStop
 * releases the camera. Subclasses read the protected view fields directly.
 */
package com.garrira.android.ocr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 相机预览界面基类
 */
public abstract class OCRCameraPreviewActivity extends GarriraBaseActivityV2 implements View.OnClickListener,
		OCRCameraSurfaceView.SizeChangeListener {

	/**
	 * The protected view fields stay null until initViews runs, so a subclass must call
	 * super.initViews before it uses them.
	 */
	protected OCRCameraSurfaceView surfaceView;// 预览主view
	protected ImageButton takePicButton;// 拍摄按钮
	protected TextView descText;// 操作说明
	protected ImageView previewImageView;
	protected View previewLayer;// 预览图层view

	// 中间图层&ocr拍摄区域剪切图层
	protected OCRClipView clipView;
	protected View centerLayer;
	protected TextView centerTitleView;
	protected TextView centerIconView;
	protected TextView resetText;

	// 正反面切换view与背景
	protected View idCardLayer;
	protected View frontFrame;
	protected View backFrame;
	protected ImageView frontIconView;
	protected ImageView backIconView;
	protected ImageView frontImageView;
	protected ImageView backImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.ocr_camera_preview_activity);

		surfaceView = (OCRCameraSurfaceView) findViewById(R.id.ocr_surfaceview);
		clipView = (OCRClipView) findViewById(R.id.ocr_clip);
		idCardLayer = findViewById(R.id.idcard_layer);
		previewLayer = findViewById(R.id.ocr_preview_layer);
		frontImageView = (ImageView) findViewById(R.id.front);
		backImageView = (ImageView) findViewById(R.id.back);
		previewImageView = (ImageView) findViewById(R.id.ocr_preview);
		descText = (TextView) findViewById(R.id.desc);
		takePicButton = (ImageButton) findViewById(R.id.take_pic);
		resetText = (TextView) findViewById(R.id.reset_pic);
		centerLayer = findViewById(R.id.center_layer);
		centerTitleView = (TextView) findViewById(R.id.center_title);
		centerIconView = (TextView) findViewById(R.id.center_icon);
		frontFrame = findViewById(R.id.front_frame);
		backFrame = findViewById(R.id.back_frame);
		frontIconView = (ImageView) findViewById(R.id.front_icon);
		backIconView = (ImageView) findViewById(R.id.back_icon);

		// The center layer starts hidden, and nothing in this class makes it visible again.
		centerLayer.setVisibility(View.INVISIBLE);
		frontFrame.setOnClickListener(this);
		backFrame.setOnClickListener(this);
		takePicButton.setOnClickListener(this);
		resetText.setOnClickListener(this);
		findViewById(R.id.notitle_back).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);

		// Surface size changes reach onSizeChanged, which is empty here, so a subclass can
		// override it to react to the preview size.
		surfaceView.setSurfaceSizeChangeListener(this);
	}

	@Override
	public void onSizeChanged(int w, int h) {

	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// On back, the onExit hook runs before finish so a subclass can act while the activity is
		// still alive.
		if (v.getId() == R.id.notitle_back) {// 返回
			onExit();
			finish();
		} else if (v.getId() == R.id.take_pic) {// 拍照
			onTakePhotoClick();
		} else if (v.getId() == R.id.confirm) {// 确定按钮
			onConfirm();
		} else if (v.getId() == R.id.front_frame) {// 点击正面框
			onFrontSideClick();
		} else if (v.getId() == R.id.back_frame) {// 点击反面框
			onBackSideClick();
		} else if (v.getId() == R.id.reset_pic) {// 重拍
			onRetakeClick();
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	protected void onExit() {

	}

	protected void onConfirm() {

	}

	protected void onBackSideClick() {
	}

	protected void onFrontSideClick() {
	}

	protected void onRetakeClick() {
	}

	protected void onTakePhotoClick() {
	}

	@Override
	public void onStart() {
		super.onStart();
		// surfaceCreated in the surface view also calls openCamera, so both paths can run as the
		// activity starts.
		try {
			OcrCamera.getInstance().openCamera(surfaceView.getHolder());
		} catch (Exception e) {
			// Any exception from opening the camera, such as one caused by a missing permission,
			// ends up in this dialog.
			showCameraError();
		}
	}

	/**
	 * The camera is released on stop and reopened in onStart. The surface view also
	 * releases it in surfaceDestroyed.
	 */
	@Override
	public void onStop() {
		super.onStop();
		OcrCamera.getInstance().release();
	}

	/**
	 * The dialog has one button, and its callback runs onExit and finishes the activity for any
	 * button id other than 8.
	 */
	private void showCameraError() {
		AlertHelper.newBuilder(this).setMessage("无法使用摄像头，请检查是否有访问摄像头的权限")
				.setButtons((CharSequence) "确定").setListener(new AlertHelper.AlertActionListener() {
					@Override
					public void onAlertAction(AlertBuilder alert, int buttonsId) {
						if (buttonsId != 8) {
							onExit();
							finish();
						}
					}
				}).show();
	}
}
