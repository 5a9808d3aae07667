/*
 * Keeps one shared wrapper around the legacy Camera that opens and configures it, shows a preview,
 * and captures still pictures. Each capture is downsampled and saved as a JPEG in a private
 * folder, and its path goes back to the listener on the main looper. takePicture stores the
 * listener and tag, and pictureCallback reads them on a worker thread. The previewing and
 * capturing flags are shared across the caller, preview and save threads. openCamera must run
 * before startPreview or takePicture can do anything. release closes the camera and deletes the
 * folder with every saved image.
 */
package com.garrira.android.ocr;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.garrira.android.GarriraApplication;
import com.garrira.android.common.view.FileUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.ImageUtils;
import com.garrira.android.util.helper.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OcrCamera {
    public static final String TAG = OcrCamera.class.getSimpleName();

    /**
     * Lets onPictureSaved reach the UI thread, since saving runs on a plain Thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static OcrCamera instance;

    private File picDir;
    private Camera camera;
    /**
     * Tells startPreview whether a running preview must be stopped before the display is rebound.
     */
    private boolean previewing;
    /**
     * Blocks a second takePicture until the save thread's finally block clears it.
     */
    private boolean capturing;
    private TakePictureListener listener;
    private int listenerTag;
    private SizeComparator sizeComparator;

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            Logger.debug(TAG, "takePicture ing");
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Returning here still runs the finally block, so capturing is cleared,
                        // but no callback is posted.
                        if (data == null) {
                            return;
                        }
                        // The preview stops on every capture, so the caller must call startPreview
                        // again to see live frames.
                        OcrCamera.this.camera.stopPreview();
                        previewing = false;
                        Bitmap s = ImageUtils.decodeSampledBytes(data, 1024);
                        final String path = createImageFile();
                        ImageUtils.saveBitmapAsJpeg(s, path);
                        if (!s.isRecycled()) {
                            s.recycle();
                        }
                        // Any exception above is logged in the catch below, and the callback is
                        // then skipped.
                        if (listener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onPictureSaved(path, listenerTag);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e.getLocalizedMessage());
                    } finally {
                        capturing = false;
                    }
                }
            }.start();
        }
    };

    private OcrCamera() {
        sizeComparator = new SizeComparator();
        picDir = new File(StorageUtils.getStorageDir(GarriraApplication.getApp()), "ocr_pic");
    }

    /**
     * Lazily creates the shared instance on first call; ImageClipper also uses it to get output
     * paths.
     */
    static OcrCamera getInstance() {
        if (instance == null) {
            instance = new OcrCamera();
        }
        return instance;
    }

    void openCamera(SurfaceHolder holder) throws Exception {
        try {
            // Parameters are set only when the camera is first opened; a later call with an open
            // camera just restarts the preview on the given holder.
            if (camera == null) {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPictureFormat(ImageFormat.JPEG);
                // API 9 to 13 use continuous video focus, 14 and up continuous picture focus, and
                // older versions auto focus.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                Camera.Size picSize = chooseSize(parameters.getSupportedPictureSizes());
                parameters.setPictureSize(picSize.width, picSize.height);
                Camera.Size preSize = chooseSize(parameters.getSupportedPreviewSizes());
                parameters.setPreviewSize(preSize.width, preSize.height);
                camera.setParameters(parameters);
            }
            if (camera != null && holder != null) {
                startPreview(holder);
            }
        } catch (Exception e) {
            // Clearing the field lets the next call try Camera.open again; the exception still
            // reaches the caller.
            camera = null;
            Logger.error(TAG, "Camera is not available (in use or does not exist)");
            throw e;
        }
    }

    void startPreview(final SurfaceHolder holder) {
        if (camera != null) {
            // Runs on its own thread, so previewing becomes true only some time after this method
            // returns.
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (previewing) {
                            camera.stopPreview();
                        }
                        camera.setPreviewDisplay(holder);
                        camera.startPreview();
                        previewing = true;
                    } catch (Exception e) {
                        Logger.warn(TAG, e.getLocalizedMessage());
                    }
                }
            }.start();
        }

    }

    void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
            capturing = false;
        }
        // Deleting the folder removes every image saved by this class and ImageClipper, so paths
        // already given to listeners stop working.
        if (picDir != null && picDir.exists()) {
            FileUtils.delete(picDir.getAbsolutePath());
        }
    }

    void takePicture(TakePictureListener listener, int tag) {
        Logger.debug(TAG, "takePicture start");
        // A call made while capturing, or with no camera, is dropped and no callback follows.
        if (camera != null && !capturing) {
            capturing = true;
            this.listener = listener;
            this.listenerTag = tag;
            camera.takePicture(null, null, pictureCallback);
        }
        Logger.debug(TAG, "takePicture end");
    }

    public String createImageFile() {
        // The name comes from the current millisecond, so two calls in the same millisecond return
        // the same path and share one file.
        File out = new File(picDir, System.currentTimeMillis() + "_ocr.jpg");
        if (!picDir.exists()) {
            picDir.mkdirs();
        }
        try {
            if (!out.exists()) {
                // A failure to create the file is only logged, and the path is still returned.
                out.createNewFile();
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
        return out.getAbsolutePath();
    }

    private Camera.Size chooseSize(List<Camera.Size> supportedSizes) {
        Collections.sort(supportedSizes, sizeComparator);
        // Starts from the largest-area size even if its height is below 800, so that size is
        // returned when no size reaches 800.
        Camera.Size resultSize = supportedSizes.get(0);
        for (Camera.Size size : supportedSizes) {
            float currentRatio = (float) size.width / size.height;
            Logger.debug(TAG, " size width:" + size.width +
                            " height:" + size.height +
                            " rate:" + currentRatio
            );
            // Example: for 1920x1080 (ratio 1.778) and 1600x1000 (1.6), the distances from 1.58577
            // are 0.19 and 0.014, so 1600x1000 wins.
            if (size.height >= 800) {
                resultSize = preferRatio(size, resultSize);
            }
        }
        Logger.debug(TAG, "target size width:" + resultSize.width
                        + " height:" + resultSize.height
                        + " rate:" + (float) resultSize.width / resultSize.height
        );
        return resultSize;
    }

    public Camera.Size preferRatio(Camera.Size current, Camera.Size another) {
        // aspect ratio the chosen size should be closest to
        final float PREFER_RATE = 1.58577f;
        float currentRatio = (float) current.width / current.height;
        float anotherRatio = (float) another.width / another.height;
        // The strict less-than keeps another on a tie, which in chooseSize is the earlier, larger
        // size.
        if (Math.abs(currentRatio - PREFER_RATE) < Math.abs(anotherRatio - PREFER_RATE)) {
            return current;
        }
        return another;
    }

    public static class SizeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareArea((Camera.Size) o1, (Camera.Size) o2);
        }

        // sorts larger areas first
        public int compareArea(Camera.Size s1, Camera.Size s2) {
            // A negative result puts s1 first, so lists sort from largest to smallest area, for
            // example 1920x1080 before 1280x720.
            int area1 = s1.height * s1.width;
            int area2 = s2.height * s2.width;
            if (area2 < area1)
                return -1;
            else if (area2 > area1)
                return 1;
            else
                return 0;
        }
    }

    public interface TakePictureListener {
        void onPictureSaved(String path, int tag);
    }
}
