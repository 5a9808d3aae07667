/*
 * Computes a SHA-1 hex string for a file. The file is streamed in 4096-byte chunks into a
 * MessageDigest, and the 20-byte result is written as 40 lowercase hex characters.
 */
package com.garrira.android.lixianbao.hash;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Digests {

    private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String sha1File(String filePath) {
        // Any failure, such as a missing file, is printed and leaves this empty value.
        String value = "";
        try {
            value = digestFile(filePath, "SHA1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private static String digestFile(String filePath, String algorithm) throws Exception {
        InputStream is = new BufferedInputStream(new FileInputStream(filePath));
        byte[] byteBuffer = new byte[4096];
        MessageDigest md = MessageDigest.getInstance(algorithm);
        int lengthRead = 0;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((lengthRead = is.read(byteBuffer)) > 0) {
            md.update(byteBuffer, 0, lengthRead);
        }
        is.close();
        return toHex(md.digest());
    }

    private static String toHex(byte[] src) {
        StringBuilder r = new StringBuilder(src.length * 2);
        for (int i = 0; i < src.length; i++) {
            // For example, byte 0xAB gives 'a' from the high nibble, then 'b' from the low one.
            // Masking first keeps the index from going negative for bytes above 0x7F.
            r.append(HEX_DIGITS[(src[i] & 0xF0) >>> 4]);
            r.append(HEX_DIGITS[src[i] & 0x0F]);
        }
        return r.toString();
    }
}
