/*
 * Stand-in for the bitmap download helper that the app imports as com.google.image (not served by
 * any registry): loads a bitmap from a URL or a local path, with an optional disk cache named by
 * the MD5 of the URL in the application's cache folder.
 */
package com.google.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class BitmapDownloadUtil {

    private BitmapDownloadUtil() {
    }

    /** Blocking: call it off the main thread. Returns null when the image can't be had. */
    public static Bitmap getBitmap(String url, boolean useCache) {
        if (url == null) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        }
        File cached = useCache && ImageDisplayer.sContext != null
                ? new File(ImageDisplayer.sContext.getCacheDir(), hashKeyForDisk(url)) : null;
        if (cached != null && cached.exists()) {
            return BitmapFactory.decodeFile(cached.getPath());
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                if (cached == null) {
                    return BitmapFactory.decodeStream(in);
                }
                OutputStream out = new FileOutputStream(cached);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                return BitmapFactory.decodeFile(cached.getPath());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static String hashKeyForDisk(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
