/*
 * readFile opens a path, readStream drains a stream and closes it, and readFileToString chains the
 * two and decodes the bytes as UTF-8.
 */
package com.pingan.core.happy.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** File reading for the module loader. */
public class FileUtil {

    public static InputStream readFile(String path) throws IOException {
        // The caller owns the stream returned here; readStream closes it when done.
        return new FileInputStream(path);
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads 8 KB at a time; the output grows to the full length of the stream.
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closes the stream even when a read throws.
            in.close();
        }
    }

    public static String readFileToString(String path) throws IOException {
        return new String(readStream(readFile(path)), "UTF-8");
    }
}
