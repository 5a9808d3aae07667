/*
 * Turns an NV21 frame into a Bitmap by compressing it to JPEG at quality 100 and decoding that
 * JPEG, then rotating the bitmap on request.
 */
package com.pingan.eauthsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * Decodes an NV21 preview frame; when rotate is set, the bitmap is turned by degree.
     */
    public static Bitmap createBitmapFromYUVByte(byte[] yuv, int width, int height, boolean rotate, int degree) {
        YuvImage image = new YuvImage(yuv, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A failed compression returns null.
        if (!image.compressToJpeg(new Rect(0, 0, width, height), 100, out)) {
            return null;
        }
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A failed decode also yields null, which is passed straight through.
        if (bitmap == null || !rotate) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // For example, degree 90 turns a 640 by 480 frame into 480 by 640.
        matrix.postRotate(degree);
        // The last argument turns on filtering, which smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
