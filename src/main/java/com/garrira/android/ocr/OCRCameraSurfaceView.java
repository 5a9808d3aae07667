/*
 * SurfaceView that drives the shared OcrCamera from its surface lifecycle: it opens the camera
 * when the surface is created, reports each size change and starts the preview, and releases the
 * camera when the surface is destroyed. Every constructor calls init, so the callback is
 * registered whichever constructor inflation uses.
 */
package com.garrira.android.ocr;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garrira.android.util.Logger;

/**
 * 相机预览用的SurfaceView
 */
public class OCRCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private SizeChangeListener sizeChangeListener;

	public OCRCameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public OCRCameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public OCRCameraSurfaceView(Context context) {
		super(context);

		init();
	}

	public void init() {
		holder = getHolder();
		holder.addCallback(this);
		// SURFACE_TYPE_PUSH_BUFFERS is the legacy type that camera preview needed on old Android
		// versions. Newer versions ignore it.
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.log(OcrCamera.TAG, "surfaceCreated");

		// Exceptions are swallowed here. The activity's onStart makes its own openCamera call and
		// reports failures there.
		try {
			OcrCamera.getInstance().openCamera(holder);
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.log(OcrCamera.TAG, "surfaceChanged width:" + width + " height:" + height);

		// The listener is optional and is told the new size before the preview starts.
		if (sizeChangeListener != null)
			sizeChangeListener.onSizeChanged(width, height);

		// The preview is started again on every surfaceChanged, not only the first one.
		OcrCamera.getInstance().startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.log(OcrCamera.TAG, "surfaceDestroyed");
		// onStop in the activity also releases the camera, so release can run twice in one
		// teardown.
		OcrCamera.getInstance().release();
	}

	public void setSurfaceSizeChangeListener(SizeChangeListener listener) {
		sizeChangeListener = listener;
	}

	public interface SizeChangeListener {
		void onSizeChanged(int w, int h);
	}
}
