/*
 * Holds one avatar path and bitmap for the whole process. It downloads the bitmap on a background
 * task and reports results to listeners on the main thread. setPath accepts a path only while none
 * is stored and then starts the download; setBitmap replaces the bitmap directly. clear empties
 * both so a later setPath is accepted again.
 */
package com.garrira.android.avatar;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.image.BitmapDownloadUtil;
import com.garrira.android.common.TaskExecutor;
import com.garrira.android.util.helper.StringUtils;

import java.util.ArrayList;

public class AvatarImageCache {
    private static final android.os.Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile AvatarImageCache instance;
    /**
     * Volatile and synchronized writes let getPath, getBitmap and needsLoad read without locking.
     */
    private volatile String avatarPath;
    private volatile Bitmap bitmap;
    private ArrayList<BitmapCallback> listeners = new ArrayList<BitmapCallback>();

    private AvatarImageCache() {
    }

    public static AvatarImageCache getInstance() {
        if (instance == null) {
            synchronized (AvatarImageCache.class) {
                if (instance == null) {
                    instance = new AvatarImageCache();
                }
            }
        }
        return instance;
    }

    public synchronized void clear() {
        this.avatarPath = null;
        this.bitmap = null;
    }

    public String getPath() {
        return avatarPath == null ? "" : avatarPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void setPath(String path) {
        // An empty path is ignored. Once a path is stored, other paths are ignored until clear
        // runs.
        if (StringUtils.isEmpty(path)) {
            return;
        }
        boolean loadTask = false;
        if (StringUtils.isEmpty(avatarPath)) {
            avatarPath = path;
            loadTask = true;
        }
        if (loadTask && bitmap == null) {
            downloadBitmap();
        }
    }

    public boolean needsLoad() {
        // True when a path is known but no bitmap has arrived yet.
        return StringUtils.isNotEmpty(avatarPath) && bitmap == null;
    }

    public void setBitmap(Bitmap bit) {
        if (bit == null) {
            return;
        }
        synchronized (this) {
            bitmap = bit;
        }
        notifyListeners(bit);
    }

    private void downloadBitmap() {
        // The path is captured before submitting the task so the result can be checked against
        // later changes.
        final String path = avatarPath;
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bit = BitmapDownloadUtil.getBitmap(path, false);
                synchronized (AvatarImageCache.this) {
                    // The downloaded bitmap is stored only if no bitmap was set meanwhile and the
                    // path was not cleared or replaced.
                    if (bitmap == null && path.equals(avatarPath)) {
                        bitmap = bit;
                        notifyListeners(bit);
                    }
                }
            }
        });
    }

    public void addListener(BitmapCallback listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(BitmapCallback listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(final Bitmap bit) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (final BitmapCallback listener : listeners) {
                    listener.onLoaded(bit);
                }
            }
        };
        // On the main thread, listeners run immediately; from any other thread the notification is
        // posted to the main looper with a 200 ms delay.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.postDelayed(runnable, 200);
        }
    }

    public interface BitmapCallback {
        public void onLoaded(Bitmap bitmap);
    }
}
