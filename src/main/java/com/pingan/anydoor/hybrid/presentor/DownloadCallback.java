/*
 * Download callback for one file. On success it asks its owning DownloadHelper to open the saved
 * file and then runs chmod 644 on that path. On failure it shows the shared connection-error
 * Toast, and it ignores progress updates. The owner and file are fixed at construction and are the
 * same file that startDownload gave the HTTP client as the download destination.
 */
package com.pingan.anydoor.hybrid.presentor;

import com.garnonia.hyperion.core.hfasynchttp.http.HFProgressCallback;
import com.garnonia.hyperion.core.hflog.HFLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

final class DownloadCallback extends HFProgressCallback {
    private DownloadHelper owner;
    private File targetFile;


    DownloadCallback(DownloadHelper owner, File targetFile) {
        this.owner = owner;
        this.targetFile = targetFile;
    }

    @Override
    public final void onFail(String url, Map<String, List<String>> headers, int statusCode) {
        DownloadHelper.showConnectionError();
    }

    @Override
    public final void onProgress(long current, long total) {

    }

    @Override
    public final void onSuccess(String url, Map<String, List<String>> headers, int statusCode) {
        this.owner.openFile(this.targetFile.getAbsolutePath());
        try {
            // the path is passed as a single argument so names with spaces stay intact
            String[] command = {"chmod", "644", this.targetFile.getAbsolutePath()};
            Runtime.getRuntime().exec(command);
        } catch (IOException exception) {
            HFLogger.e("DwonloadHelper", exception.toString());
        }
    }
}
