/*
 * Callbacks for a download's start, byte progress, finished file and file verification.
 */
package com.garrira.android.update;

import java.io.File;

public interface DownloadListener2 {
    void onStart();

    void onProgress(long downloaded, long total);

    void onFinish(File file);

    void onFileVerified(File file);
}
