/*
 * Hashes a file with MD5 by feeding it to MessageDigest 8192 bytes at a time, then writes the 16
 * digest bytes as 32 lowercase hex characters. Any exception, such as a missing or unreadable
 * file, returns the empty string, and the stream is closed in either case.
 */
package com.pingan.anydoor.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** File helpers of the panel's downloads. */
public final class FileManager {

    private FileManager() {
    }

    /** The file's MD5 as lowercase hex, or "" when it can't be read. */
    public static String getMD5(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads each byte to two digits, so 0x0a gives "0a" rather than "a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
