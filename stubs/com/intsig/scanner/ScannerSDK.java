package com.intsig.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the card-scanning SDK (no registry serves it), on android.graphics: images are
 * decoded into handles, trimmed to the box around the given corners and scaled to a maximum
 * side, then saved as JPEG. Border detection finds no border, so callers trim to the corners
 * they pass.
 */
public class ScannerSDK {

    /** The SDK refuses an app it is not licensed for; this stand-in never refuses. */
    public static class IllegalAppException extends Exception {
    }

    private final Map<Integer, Bitmap> images = new HashMap<Integer, Bitmap>();
    private int nextHandle = 1;

    public ScannerSDK(Context context) throws IllegalAppException {
    }

    public synchronized int initThreadContext() {
        return nextHandle++;
    }

    public void destroyContext(int context) {
    }

    /** Answers a handle for the decoded image, or 0 when the file cannot be decoded. */
    public synchronized int decodeImageS(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return 0;
        }
        int handle = nextHandle++;
        images.put(handle, bitmap);
        return handle;
    }

    public int[] detectBorder(int context, int image) {
        return null;
    }

    /** Crops the image to the box around the four x,y corners and scales its longer side down to maxSide. */
    public synchronized void trimImage(int context, int image, int[] corners, int maxSide) {
        Bitmap bitmap = images.get(image);
        if (bitmap == null || corners == null || corners.length < 8) {
            return;
        }
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
        for (int i = 0; i < 4; i++) {
            left = Math.min(left, corners[i * 2]);
            right = Math.max(right, corners[i * 2]);
            top = Math.min(top, corners[i * 2 + 1]);
            bottom = Math.max(bottom, corners[i * 2 + 1]);
        }
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.min(bitmap.getWidth(), right);
        bottom = Math.min(bitmap.getHeight(), bottom);
        if (right <= left || bottom <= top) {
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        int longer = Math.max(cropped.getWidth(), cropped.getHeight());
        if (maxSide > 0 && longer > maxSide) {
            float scale = (float) maxSide / longer;
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(cropped.getWidth() * scale),
                    Math.round(cropped.getHeight() * scale), true);
        }
        images.put(image, cropped);
    }

    public synchronized boolean saveImage(int image, String path, int quality) {
        Bitmap bitmap = images.get(image);
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized void releaseImage(int image) {
        images.remove(image);
    }
}
