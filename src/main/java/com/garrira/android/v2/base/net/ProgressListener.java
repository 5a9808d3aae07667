package com.garrira.android.v2.base.net;

/**
 * Told how far a download has come. onTotalSize comes once, when the size of the body is known;
 * onPreExecute is the same hook under the name some listeners use.
 */
public abstract class ProgressListener {

    public abstract void onProgress(long downloaded, long total, boolean done);

    public void onTotalSize(long total) {
        onPreExecute(total);
    }

    public void onPreExecute(long total) {
    }
}
