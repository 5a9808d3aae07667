/*
 * Hashes a byte array with MD5 and returns the digest as lower-case hex.
 */
package com.pingan.core.happy.utils;

import com.pingan.core.data.desede.Hex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lower-case hex. */
public class MD5 {

    public static String GetMD5Code(byte[] data) {
        try {
            // The digest is 16 bytes, so the result is always 32 hex characters.
            return Hex.bytesToHexString(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so that callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
