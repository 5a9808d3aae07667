/*
 * Opens the camera once the preview surface exists, then runs a loop of one-shot preview
 * callbacks. Each frame goes to a HandlerThread that decodes it and posts the outcome to a
 * main-thread handler. That handler either returns the text or arms the next frame, so at most one
 * frame is decoded at a time. The camera closes on surface destruction and in onDestroy, where the
 * decode thread is also quit.
 */
package com.pingan.anydoor.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pingan.anydoor.R;

/**
 * Scans a QR or bar code with the camera: each preview frame is decoded with zxing on a worker
 * thread (message decode); a frame that decodes ends the page with the text under "result"
 * (decode_succeeded, return_scan_result), one that doesn't asks for the next frame
 * (decode_failed, restart_preview).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Set in surfaceCreated and nulled by closeCamera; the result handler checks it before arming
     * a frame.
     */
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Used only on the decode thread and reset after every frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    private final Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == R.id.decode_succeeded) {
                // Success is re-posted as return_scan_result, so the page ends in a message of its
                // own.
                resultHandler.obtainMessage(R.id.return_scan_result, msg.obj).sendToTarget();
            } else if (msg.what == R.id.return_scan_result) {
                returnResult((String) msg.obj);
            } else if (msg.what == R.id.decode_failed || msg.what == R.id.restart_preview) {
                if (camera != null) {
                    // Arms exactly one more frame; once the camera is closed the loop stops.
                    camera.setOneShotPreviewCallback(CaptureActivity.this);
                }
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
        // Decoding runs off the UI thread so that preview and input are not blocked.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
                return true;
            }
        });
    }

    /** Decodes one NV21 frame and tells the result handler. */
    void decode(byte[] data, int width, int height) {
        try {
            // The crop covers the whole frame; NV21 stores the luminance plane first, and false
            // means no horizontal flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            resultHandler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
        } catch (ReaderException | IllegalArgumentException e) {
            resultHandler.sendEmptyMessage(R.id.decode_failed);
        } finally {
            // Runs after success and failure alike, so reader state never carries over to the next
            // frame.
            reader.reset();
        }
    }

    void returnResult(String text) {
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open returns null when the device has no back-facing camera; no frames are
            // requested then.
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Starts the one-shot loop through the same path a failed decode uses.
            resultHandler.sendEmptyMessage(R.id.restart_preview);
        } catch (Exception e) {
            // A failure while opening or starting releases the camera, so no frames arrive.
            closeCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        // Width and height travel in arg1 and arg2, and the frame bytes in obj.
        decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field makes a second closeCamera a no-op and stops the handler from
            // arming frames.
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        // Quitting drops any decode messages still pending.
        decodeThread.quit();
        super.onDestroy();
    }
}
