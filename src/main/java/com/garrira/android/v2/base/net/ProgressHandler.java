/*
 * Moves DownloadProgress values from whatever thread calls dispatch onto the main looper, where
 * handleMessage unpacks them for the listener.
 */
package com.garrira.android.v2.base.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands download progress to its listener on the main thread: message 512 is progress, 513 the
 * total size.
 */
public class ProgressHandler extends Handler {

    private static final int PROGRESS = 512;

    private static final int TOTAL_SIZE = 513;

    private final ProgressListener listener;

    public ProgressHandler(ProgressListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    public void dispatch(DownloadProgress progress, int what) {
        // The progress object travels in msg.obj by reference.
        obtainMessage(what, progress).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // With a null listener, every message is a no-op.
        if (listener == null) {
            return;
        }
        DownloadProgress progress = (DownloadProgress) msg.obj;
        if (msg.what == PROGRESS) {
            listener.onProgress(progress.getProgress(), progress.getTotal(), progress.isDone());
        } else if (msg.what == TOTAL_SIZE) {
            listener.onTotalSize(progress.getTotal());
        }
    }
}
