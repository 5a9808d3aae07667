package com.garnonia.hyperion.core.hfbitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.garnonia.hyperion.core.hfendecrypt.MD5Coder;

import java.io.File;

/**
 * Images kept in memory (a share of the app's memory) and their files in a cache folder.
 */
public class ImageCache {

    /** Where and how much to cache. */
    public static class ImageCacheParams {
        final File diskCacheDir;
        float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /** Share of the app's maximum memory for the memory cache, 0.01 to 0.8. */
        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = Math.max(0.01f, Math.min(percent, 0.8f));
        }
    }

    private final LruCache<String, Bitmap> memory;
    private final File diskCacheDir;

    public ImageCache(ImageCacheParams params) {
        int kilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 * params.memCacheSizePercent);
        memory = new LruCache<String, Bitmap>(Math.max(1, kilobytes)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        diskCacheDir = params.diskCacheDir;
        diskCacheDir.mkdirs();
    }

    public Bitmap getBitmapFromMemCache(String url) {
        return memory.get(url);
    }

    public void addBitmapToMemCache(String url, Bitmap bitmap) {
        memory.put(url, bitmap);
    }

    /** The file that holds url's image, whether or not it is there yet. */
    public File getDiskCacheFile(String url) {
        return new File(diskCacheDir, MD5Coder.encodeToString(url));
    }
}
