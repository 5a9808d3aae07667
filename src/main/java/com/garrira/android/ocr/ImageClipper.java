/*
 * Crops a photo to the document border found by the scanner SDK and returns the path of the
 * cropped JPEG through a callback on the main thread. clipImage does the work on a new thread. It
 * decodes the file with the SDK and asks detectBorder for corners. It then reads the file's pixel
 * size so that computeCorners can clamp those corners. Finally it trims the image, saves it to a
 * new file from OcrCamera.createImageFile, and posts onClipped.
 */
package com.garrira.android.ocr;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.intsig.scanner.ScannerSDK;
import com.garrira.android.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

public class ImageClipper {
    public static final String TAG = OcrCamera.class.getSimpleName();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null when the SDK constructor threw IllegalAppException; clipImage then skips all image work
     * but still calls back.
     */
    private ScannerSDK scanner;
    /**
     * Four x,y pairs in image pixels, passed to trimImage; it is kept across calls and only
     * overwritten when computeCorners returns non-null.
     */
    private int[] corners = new int[8];
    private ClipCallback listener;

    public ImageClipper(Context context, ClipCallback listener) {
        try {
            scanner = new ScannerSDK(context);
        } catch (ScannerSDK.IllegalAppException e) {
            Logger.warn(TAG, "IllegalAppException " + e.getMessage());
        }
        this.listener = listener;
    }

    public void clipImage(final String path) {
        Logger.debug(OcrCamera.TAG, "clipImage start");
        new Thread() {
            @Override
            public void run() {
                final String outPath = OcrCamera.getInstance().createImageFile();
                // Without a scanner both handles stay 0, so the block below is skipped, just as
                // when decodeImageS returns 0.
                int ctx = scanner != null ? scanner.initThreadContext() : 0;
                int image = scanner != null ? scanner.decodeImageS(path) : 0;
                if (image != 0) {
                    int[] cornersFromSdk = scanner.detectBorder(ctx, image);
                    int[] bounds = readImageBounds(path);
                    float[] cornerResult = computeCorners(bounds, cornersFromSdk);
                    if (cornerResult != null) {
                        for (int i = 0; i < cornerResult.length; i++) {
                            corners[i] = (int) cornerResult[i];
                        }
                    }
                    // The image and context handles are released only after saveImage has written
                    // the trimmed image.
                    scanner.trimImage(ctx, image, corners, 600);
                    scanner.saveImage(image, outPath, 100);
                    scanner.releaseImage(image);
                    scanner.destroyContext(ctx);
                }
                // This runs whether or not clipping happened, so the callback may receive the path
                // of the empty file that createImageFile made.
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClipped(outPath);
                        }
                    });
                }
            }
        }.start();

        Logger.debug(OcrCamera.TAG, "clipImage end");
    }

    private int[] readImageBounds(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        NBSBitmapFactoryInstrumentation.decodeFile(imagePath, options);
        // inJustDecodeBounds fills only the size fields. A value of -1 means the header could not
        // be read, and returning null makes computeCorners return null too.
        if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
            Logger.warn(TAG, "getImageBound error " + imagePath);
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    // Falls back to the whole image when no border was detected, otherwise clamps the corners into the image
    private float[] computeCorners(int[] bounds, int[] cornersFromSdk) {
        if (bounds == null) {
            return null;
        }
        float[] result = null;
        if (cornersFromSdk == null) {
            Logger.warn(TAG, "did not found bound");
            // The corners run clockwise from the top-left: (0,0), (w,0), (w,h), (0,h).
            result = new float[]{0, 0,
                    bounds[0], 0,
                    bounds[0], bounds[1],
                    0, bounds[1]
            };
        } else {
            result = new float[8];
            // Expects at least eight values from the SDK and uses only the first eight.
            for (int i = 0; i < result.length; i++) {
                result[i] = cornersFromSdk[i];
            }
            // Example with bounds {1000, 800}: a corner of (-5, 820) becomes (0, 800), while (400,
            // 300) is unchanged.
            for (int j = 0; j < 4; j++) {
                if (result[j * 2] < 0) {
                    result[j * 2] = 0;
                }
                if (result[j * 2 + 1] < 0) {
                    result[j * 2 + 1] = 0;
                }
                if (result[j * 2] > bounds[0]) {
                    result[j * 2] = bounds[0];
                }
                if (result[j * 2 + 1] > bounds[1]) {
                    result[j * 2 + 1] = bounds[1];
                }
            }
        }
        return result;
    }

    public interface ClipCallback {
        void onClipped(String path);
    }
}
