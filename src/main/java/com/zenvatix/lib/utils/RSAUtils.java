/*
 * Loads an RSA public key from PEM text and encrypts strings with it. loadPublicKey drops every
 * line that starts with five dashes, joins the other lines trimmed, base64-decodes the result and
 * parses it as an X.509 key. encryptByPublicKey encrypts the UTF-8 bytes and returns base64
 * without line breaks.
 */
package com.zenvatix.lib.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a public key from a PEM file (X.509 SubjectPublicKeyInfo), PKCS#1 padding, base64 text.
 */
public class RSAUtils {

    public static PublicKey loadPublicKey(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.startsWith("-----")) {
                sb.append(line.trim());
            }
        }
        reader.close();
        byte[] der = Base64.decode(sb.toString(), Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    public static String encryptByPublicKey(String data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // A single doFinal takes one RSA block: with PKCS#1 padding a 2048-bit key accepts at most
        // 245 input bytes, and longer input throws.
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
