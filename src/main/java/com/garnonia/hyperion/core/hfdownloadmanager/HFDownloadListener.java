package com.garnonia.hyperion.core.hfdownloadmanager;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Told, on the main thread, how a download goes: its progress, the finished file, or the
 * partial file of a failed one.
 */
public interface HFDownloadListener {

    void onProgress(long downloadSize, long totalSize);

    void onSuccess(int statusCode, Map<String, List<String>> headers, File file);

    void onFailure(int statusCode, Map<String, List<String>> headers, Throwable error, File file);
}
