package jnistubs;

import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * Java side of the stand-in for the native library "Sparta" (stubs/native/Sparta.c), whose
 * original can't be had: the device factor is the hex SHA-256 digest of the collected values.
 */
public final class SpartaLib {

    private SpartaLib() {
    }

    public static String active(JSONObject values) throws Exception {
        return SecurityLib.hex(MessageDigest.getInstance("SHA-256").digest(values.toString().getBytes("UTF-8")));
    }
}
