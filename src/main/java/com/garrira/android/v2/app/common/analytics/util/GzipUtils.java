/*
 * Gzips a string's UTF-8 bytes in memory and returns the compressed bytes.
 */
package com.garrira.android.v2.app.common.analytics.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static byte[] compress(String data) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(buffer);
        gzipOutputStream.write(data.getBytes("UTF-8"));
        // Closing the gzip stream writes its trailer, so toByteArray must be called after it;
        // reading the buffer earlier would give incomplete data.
        gzipOutputStream.close();
        byte[] compressed = buffer.toByteArray();
        buffer.close();
        return compressed;
    }
}
