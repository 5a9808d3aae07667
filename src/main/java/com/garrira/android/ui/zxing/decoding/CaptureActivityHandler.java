/*
 * Construction sets the reader's hints, starts the worker thread and asks CameraManager for one
 * preview frame. The frame is decoded on the worker, and the outcome is posted back to the main
 * thread, which either gives a result to the view or asks for the next frame. So at most one frame
 * is in flight at a time. The running flag ends the loop and is shared by both threads;
 * quitSynchronously clears it, stops the worker and drops queued posts. CameraManager.init must
 * have run first, or no frame is ever requested.
 */
package com.garrira.android.ui.zxing.decoding;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.garrira.android.ui.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Decodes camera preview frames on a worker thread with zxing's MultiFormatReader, one frame at
 * a time, until a code is read; the result goes to the CaptureView on the main thread.
 */
public class CaptureActivityHandler extends Handler {

    private final CaptureView view;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("qr-decode");
    private final Handler decodeHandler;
    /**
     * Set in the constructor and cleared on the main thread or by whichever thread calls
     * quitSynchronously; volatile makes a cleared flag visible to the next check at once.
     */
    private volatile boolean running = true;

    /**
     * Runs on the camera's callback thread. It reads the preview size for this frame and moves the
     * decode to the worker, so decoding never blocks camera callbacks.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            final Camera.Size size = camera.getParameters().getPreviewSize();
            decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    decode(data, size.width, size.height);
                }
            });
        }
    };

    public CaptureActivityHandler(Activity activity, CaptureView view, Vector<BarcodeFormat> formats, String characterSet) {
        super(Looper.getMainLooper());
        this.view = view;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // A null or empty format list narrows the search to QR codes only; the character set hint
        // is added only when one is given.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats == null || formats.isEmpty()
                ? java.util.EnumSet.of(BarcodeFormat.QR_CODE) : formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // Only this first frame is requested here; each later request follows the previous frame's
        // decode.
        requestFrame();
        view.drawViewfinder();
    }

    private void requestFrame() {
        if (running && CameraManager.getInstance() != null) {
            CameraManager.getInstance().requestPreviewFrame(previewCallback);
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame, uncropped and not reversed, is read as luminance. A preview size
            // that doesn't match the data throws, and the RuntimeException catch below takes it.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } catch (RuntimeException e) {
            // a frame of an unexpected size
        } finally {
            // Runs after every attempt, read or not, so the state that decodeWithState keeps
            // doesn't carry into the next frame.
            reader.reset();
        }
        final Result decoded = result;
        post(new Runnable() {
            @Override
            public void run() {
                // A decode that finishes after quitSynchronously, or after a code was read, ends
                // here without asking for another frame.
                if (!running) {
                    return;
                }
                if (decoded != null) {
                    // Cleared before handleDecode so no further frame is requested; each handler
                    // reports one result at most.
                    running = false;
                    view.handleDecode(decoded);
                } else {
                    requestFrame();
                }
            }
        });
    }

    /** Stops decoding and waits for the worker thread to end. */
    public void quitSynchronously() {
        running = false;
        // quit lets the message the worker is running finish, and join waits at most 500 ms for
        // it.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops decode outcomes already posted to the main thread, so none reaches the view after
        // this returns.
        removeCallbacksAndMessages(null);
    }
}
