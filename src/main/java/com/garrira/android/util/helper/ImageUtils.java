package com.garrira.android.util.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.garrira.android.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding images at a reduced size, JPEG output, and the files the camera writes into (kept in
 * the app's "pictures" cache folder until deletePictures).
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /** The file at path, decoded at the largest power-of-two reduction that stays above maxSide. */
    public static Bitmap decodeSampledFile(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBytes(byte[] data, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, maxSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int maxSide) {
        int sample = 1;
        while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        return sample;
    }

    /** Base64 image data (as the OCR service returns it) as a bitmap, or null when it is none. */
    public static Bitmap decodeBase64Bitmap(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** The image at path, reduced to about maxSide and JPEG-encoded at quality; null when unreadable. */
    public static byte[] compressImageToBytes(String path, int maxSide, int quality) {
        Bitmap bitmap = decodeSampledFile(path, maxSide);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** Writes the bitmap as a JPEG file at path; returns false when the file cannot be written. */
    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.error(TAG, "cannot write " + path, e);
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // already reported or written
            }
        }
    }

    private static File picturesDir(Context context) {
        File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(cache, "pictures");
        dir.mkdirs();
        return dir;
    }

    /** A new file in the pictures folder for the camera to write into. */
    public static Uri createImageUri(Context context) {
        return Uri.fromFile(new File(picturesDir(context), "IMG_" + System.currentTimeMillis() + ".jpg"));
    }

    /** The file path of a file or media-store uri, or null when it has none. */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Deletes the pictures made for the camera. */
    public static void deletePictures() {
        Context context = AppContextHelper.getContext();
        File[] files = context == null ? null : picturesDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Whether the camera can be opened now (it is there and no other app holds it). */
    public static boolean isCameraAvailable() {
        try {
            Camera camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
