package jnistubs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Java side of the stand-in for the native library "security" (stubs/native/security.c), whose
 * original can't be had. Keys are the app's own: made at random for this install on first use
 * and kept in private preferences (slots 0-3 are 24-character DES/3DES key strings, slot 4 a
 * base64 16-byte AES key). The signature is a hex HMAC-SHA256. The genuine-copy check has no Java
 * side: the C function always answers false.
 */
public final class SecurityLib {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecurityLib() {
    }

    public static synchronized String getKey(Context context, int slot) {
        if (slot < 0 || slot > 4) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("libsecurity_keys", Context.MODE_PRIVATE);
        String key = prefs.getString("key" + slot, null);
        if (key == null) {
            if (slot == 4) {
                byte[] bytes = new byte[16];
                RANDOM.nextBytes(bytes);
                key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 24; i++) {
                    sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
                }
                key = sb.toString();
            }
            prefs.edit().putString("key" + slot, key).commit();
        }
        return key;
    }

    /** Hex HMAC-SHA256 of data under key (under key slot 0 when key is empty). */
    public static String xMobileSignature(Context context, String data, String key) throws Exception {
        if (key == null || key.isEmpty()) {
            key = getKey(context, 0);
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        return hex(mac.doFinal((data == null ? "" : data).getBytes("UTF-8")));
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
