package com.garnonia.hyperion.core.hfasynchttp.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a request, kept in the order they were added, and the file a download goes to.
 */
public class HFRequestParam {

    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private File downloadFile;

    /** Adds or replaces a parameter; a null value is sent as empty. */
    public void addParams(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public void addDownloadFile(File file) {
        this.downloadFile = file;
    }

    public File getDownloadFile() {
        return downloadFile;
    }

    /** The parameters as a URL query: k1=v1&k2=v2, each part URL-encoded. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
