package com.garnonia.hyperion.core.hfasynchttp.http;

import java.util.List;
import java.util.Map;

/**
 * Told how a request or download ends, and how many bytes of how many have come.
 */
public abstract class HFProgressCallback {

    public abstract void onSuccess(String content, Map<String, List<String>> headers, int statusCode);

    public abstract void onFail(String content, Map<String, List<String>> headers, int statusCode);

    /** current bytes of total have come so far. */
    public abstract void onProgress(long current, long total);
}
