/*
 * Turns images into JPEG byte arrays at quality 80. The two compressFile overloads work from a
 * file path or from encoded bytes in two decode passes. The first pass reads bounds only. The
 * second decodes with a power-of-two subsample factor that calcSampleSize picks so the long side
 * fits 1920 and the short side fits 1080. compressFileFromBitmap encodes an existing bitmap as it
 * is. Every method recycles the bitmap it encodes, including one passed in by the caller, so that
 * bitmap must not be drawn or reused afterwards.
 */
package com.brirovo.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {

    /**
     * Holds log10(2), so log10(s) / log2 in calcSampleSize yields the base-2 logarithm of s.
     */
    static final double log2 = Math.log10(2);

    public static byte[] compressFile(String path) {
        byte[] result;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        //将BitmapFactory的该属性设置为true后，在解析图片时，就可以获取图片的大小，而不需要把图片全部解析出来
        options.inJustDecodeBounds = true;
        // 调用decodeFile()获取图片大小
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);

        // The bounds-only pass fills outWidth and outHeight without allocating pixels; the second
        // pass below reuses the same options with the sample size set.
        int sampleSize = calcSampleSize(options.outWidth, options.outHeight, 1920, 1080);
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

        Log.e("jpg", "w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());

        result = baos.toByteArray();
        // 释放Bitmap
        bitmap.recycle();
        return result;
    }

    /**
     * Same two-pass flow as the path overload, decoding the whole frameData array instead of a
     * file.
     */
    public static byte[] compressFile(byte[] frameData) {

        byte[] result;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        //将BitmapFactory的该属性设置为true后，在解析图片时，就可以获取图片的大小，而不需要把图片全部解析出来
        options.inJustDecodeBounds = true;
        // 调用decodeByteArray()获取图片大小
        NBSBitmapFactoryInstrumentation.decodeByteArray(frameData, 0, frameData.length, options);

        int sampleSize = calcSampleSize(options.outWidth, options.outHeight, 1920, 1080);
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(frameData, 0, frameData.length, options);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

        Log.e("jpg", "w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());

        result = baos.toByteArray();
        // 释放Bitmap
        bitmap.recycle();
        return result;
    }

    public static byte[] compressFileFromBitmap(Bitmap bitmap) {
        byte[] result;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        Log.e("jpg", "w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
        result = baos.toByteArray();
        // 释放Bitmap
        bitmap.recycle();
        return result;
    }

    /**
     * 计算采样率
     *
     * @param w 宽
     * @param h 高
     * @param zoomW 目标宽
     * @param zoomH 目标高
     * @return 采样率
     */
    private static int calcSampleSize(double w, double h, int zoomW, int zoomH) {
        // Swapping puts the longer side in w, so it is compared with 1920 and the shorter side
        // with 1080 whatever the orientation.
        if (w <= h) {
            double t = w;
            w = h;
            h = t;
        }

        double s1 = w / zoomW;//计算宽度缩放比例
        double s2 = h / zoomH;//计算高度缩放比例
        // The larger ratio decides: a 4000x3000 image gives 2.08 and 2.78, so s is 2.78.
        double s = s1 > s2 ? s1 : s2;
        double sampleSize = 1;
        if (s < 1) {
            sampleSize = 1;
        } else {
            // Rounding the base-2 log up gives the smallest power of two that brings both sides
            // within bounds. For 2.78 the log is about 1.47, ceil gives 2, and the sample size is
            // 4, so 4000x3000 decodes at 1000x750. Images already within 1920x1080 keep 1.
            double a = Math.log10(s) / log2;
            sampleSize = (int) Math.pow(2, Math.ceil(a));
        }

        return (int) sampleSize;
    }
}
